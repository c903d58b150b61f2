package de.selrenia.toolguard.integration;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_310;

public class OpenCommand implements Command {
    @Override
    public int run(CommandContext context) {
        // Screen opening is handed to method_63588 instead of done here.
        class_310.method_1551().method_63588(new OpenScreenRunnable());
        // 1 is Brigadier's single-success result.
        return 1;
    }
}

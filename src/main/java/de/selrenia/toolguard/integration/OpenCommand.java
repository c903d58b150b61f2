package de.selrenia.toolguard.integration;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.client.Minecraft;

public class OpenCommand implements Command {
    @Override
    public int run(CommandContext context) {
        // Screen opening is handed to Minecraft.execute instead of done here.
        Minecraft.getInstance().execute(new OpenScreenRunnable());
        return SINGLE_SUCCESS;
    }
}

package de.selrenia.toolguard.integration;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_7157;

public class DirectCommandListener implements ClientCommandRegistrationCallback {
    @Override
    public void register(CommandDispatcher dispatcher, class_7157 registryAccess) {
        // The double cast lets the typed literal builder fit the raw dispatcher; plain "toolguard"
        // runs OpenCommand.
        dispatcher.register((LiteralArgumentBuilder) (Object) ClientCommandManager.literal("toolguard")
            .executes(new OpenCommand()));
    }
}

package de.selrenia.toolguard.integration;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.commands.CommandBuildContext;

public class DirectCommandListener implements ClientCommandRegistrationCallback {
    @Override
    public void register(CommandDispatcher dispatcher, CommandBuildContext registryAccess) {
        // The double cast lets the typed literal builder fit the raw dispatcher; plain "toolguard"
        // runs OpenCommand.
        dispatcher.register((LiteralArgumentBuilder) (Object) ClientCommands.literal("toolguard")
            .executes(new OpenCommand()));
    }
}

/*
 * Registers a client Brigadier command named toolguard with no arguments; running it hands off to
 * OpenCommand, which queues the ToolGuard screen to open.
 */
package de.selrenia.toolguard.integration;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.commands.CommandBuildContext;

public class DirectCommandListener implements ClientCommandRegistrationCallback {
    @Override
    public void register(CommandDispatcher dispatcher, CommandBuildContext registryAccess) {
        // Plain "toolguard" runs OpenCommand.
        dispatcher.register(ClientCommands.literal("toolguard")
            .executes(new OpenCommand()));
    }
}

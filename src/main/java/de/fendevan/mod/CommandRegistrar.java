/*
 * Registers a client-side toolguard command through Fabric's command registration event, and a
 * guard ensures repeated registerAll calls add the listener only once. Running the command
 * reflectively calls a static method on a UI bridge class, trying requestOpenScreen first and then
 * openScreen.
 */
package de.fendevan.mod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class CommandRegistrar {
    /**
     * Flips from false to true on the first registerAll call and is never reset.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private CommandRegistrar() {
    }

    public static void registerAll() {
        // compareAndSet lets exactly one caller win, so later calls return before adding a
        // duplicate listener.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> registerMainCommand(dispatcher));
    }

    private static void registerMainCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        LiteralArgumentBuilder<FabricClientCommandSource> command = ClientCommands.literal("toolguard")
                .executes(context -> openToolGuardScreen());

        dispatcher.register(command);
    }

    // The UI bridge is looked up reflectively; falls back to openScreen if requestOpenScreen is unavailable.
    private static int openToolGuardScreen() {
        try {
            Class<?> bridge = Class.forName("de.selrenia.toolguard.integration.DirectUiBridge");
            bridge.getMethod("requestOpenScreen").invoke(null);
            return com.mojang.brigadier.Command.SINGLE_SUCCESS;
        } catch (Throwable ignored) {
        }
        // Reached only when the first lookup or call threw; a failure here is also swallowed.
        try {
            Class<?> bridge = Class.forName("de.selrenia.toolguard.integration.DirectUiBridge");
            bridge.getMethod("openScreen").invoke(null);
        } catch (Throwable ignored) {
        }
        // Brigadier receives SINGLE_SUCCESS whether or not either attempt succeeded.
        return com.mojang.brigadier.Command.SINGLE_SUCCESS;
    }
}

/*
 * Client entry point: initializes the core, registers commands, drives the UI bridge and the sync
 * facade at the end of every client tick, and registers a HUD element. HUD registration is done
 * wholly by reflection against Fabric's HUD element registry with a proxy HudElement. A missing
 * class or method there only logs an error and does not stop client startup.
 */
package de.selrenia.toolguard;

import de.selrenia.toolguard.integration.DirectUiBridge;
import de.fendevan.mod.CommandRegistrar;

import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/** Client-Laufzeitpfad. */
public final class ToolGuardClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ToolGuardCore.initialize();
        CommandRegistrar.registerAll();
        registerTick();
        registerHud();
        System.out.println("[Fendevan+ToolGuard] Client initialisiert.");
    }

    private static void registerTick() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The UI bridge ticks before sync on each client tick; the sync facade throttles
            // itself to once per second.
            DirectUiBridge.tick();
            ToolGuardSyncFacade.tick();
        });
        System.out.println("[Fendevan+ToolGuard] END_CLIENT_TICK registriert.");
    }

    private static void registerHud() {
        try {
            Class<?> registry = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry");
            Class<?> hudElement = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement");
            Class<?> identifier = Class.forName("net.minecraft.resources.Identifier");
            Object id = identifier.getMethod("fromNamespaceAndPath", String.class, String.class).invoke(null, "fendevan", "toolguard_hud");
            Object element = Proxy.newProxyInstance(
                    hudElement.getClassLoader(),
                    new Class<?>[]{hudElement},
                    (proxy, method, args) -> {
                        // The proxy handles every interface method call the same way. Any call
                        // with at least one argument passes that first argument to renderHud, and
                        // every call returns null.
                        if (args != null && args.length > 0) {
                            ToolGuardUi.renderHud(args[0]);
                        }
                        return null;
                    });

            for (var method : registry.getMethods()) {
                // Uses the first static addLast method with two parameters, passing it the id and
                // the element. If there is none, the NoSuchMethodException below is caught and
                // logged like any other failure.
                if (Modifier.isStatic(method.getModifiers()) && method.getName().equals("addLast") && method.getParameterCount() == 2) {
                    method.invoke(null, id, element);
                    return;
                }
            }

            throw new NoSuchMethodException("HudElementRegistry.addLast");
        } catch (Throwable error) {
            System.err.println("[Fendevan+ToolGuard] HUD-Registrierung fehlgeschlagen: " + error);
        }
    }

}

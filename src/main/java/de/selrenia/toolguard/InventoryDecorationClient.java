/*
 * Fabric client entrypoint that hooks the item-decoration event and draws a lock marker over item
 * stacks that InventoryVisualCache.isLocked reports as locked. The callback class is resolved by
 * name, and its EVENT field gets a dynamic proxy, so the code links against whichever of the two
 * candidate APIs exists. The proxy answers Object methods itself and forwards the decoration call
 * to draw, which only acts while a screen is open. The method lookups are cached in volatile
 * statics, and first-time events are logged once.
 */
package de.selrenia.toolguard;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.fabricmc.api.ClientModInitializer;

public final class InventoryDecorationClient implements ClientModInitializer {
    private static final String PREFIX = "[Fendevan-Schloss] ";

    private static volatile Method protection;
    private static volatile Method rect;
    private static volatile Class<?> rectOwner;
    private static volatile boolean warnedDrawing;
    private static volatile boolean firstCallback;
    private static volatile boolean firstProtected;
    private static volatile long lastUnprotectedDiagnostic;
    private static volatile long callbackCount;

    @Override
    public void onInitializeClient() {
        String[] eventNames = {
                "net.fabricmc.fabric.api.client.rendering.v1.ExtractItemDecorationsCallback",
                "net.fabricmc.fabric.api.client.rendering.v1.RenderItemDecorationsCallback"
        };
        Throwable lastError = null;
        for (String name : eventNames) {
            try {
                Class<?> callbackType = Class.forName(name, false, getClass().getClassLoader());
                Field eventField = callbackType.getField("EVENT");
                Object event = eventField.get(null);
                // One handler serves both candidate interfaces. Object methods are answered
                // locally, so the event's own bookkeeping never reaches draw.
                InvocationHandler handler = (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return switch (method.getName()) {
                            case "toString" -> "Fendevan InventoryDecorationClient";
                            case "hashCode" -> System.identityHashCode(proxy);
                            case "equals" -> proxy == (args == null ? null : args[0]);
                            default -> null;
                        };
                    }
                    // From the five arguments, index 0 is used as graphics, 2 as the stack and 3
                    // and 4 as coordinates; index 1 is ignored.
                    if ((method.getName().equals("onExtractItemDecorations")
                            || method.getName().equals("onRenderItemDecorations"))
                            && args != null && args.length == 5) {
                        draw(args[0], args[2], ((Number) args[3]).intValue(), ((Number) args[4]).intValue());
                    }
                    return null;
                };
                Object callback = Proxy.newProxyInstance(
                        callbackType.getClassLoader(),
                        new Class<?>[]{callbackType},
                        handler);
                // register is resolved with an Object parameter on the field's declared type and
                // called reflectively.
                eventField.getType().getMethod("register", Object.class).invoke(event, callback);
                System.out.println(PREFIX + "Fabric-Callback registriert: " + callbackType.getSimpleName());
                // Registration stops at the first event that works; the second name is tried only
                // when the first fails.
                return;
            } catch (ClassNotFoundException exception) {
                // A missing class is expected with one of the two API variants and is not printed
                // on its own.
                lastError = exception;
            } catch (Throwable exception) {
                lastError = exception;
                System.err.println(PREFIX + "Registrierung fehlgeschlagen bei " + name + ": " + exception);
            }
        }
        System.err.println(PREFIX + "KEIN Fabric Item-Dekorations-Callback gefunden: " + lastError);
    }

    private static void draw(Object graphics, Object stack, int x, int y) {
        // Nur zeichnen, wenn gerade ein Screen offen ist.
        if (!HudGate.screenOpen()) return;
        callbackCount++;
        if (!firstCallback) {
            firstCallback = true;
            System.out.println(PREFIX + "Item-Dekorations-Callback WIRD ausgefuehrt.");
        }
        try {
            if (graphics == null || stack == null) return;
            Method visual = protection;
            if (visual == null) {
                visual = Class.forName("de.selrenia.toolguard.InventoryVisualCache")
                        .getMethod("isLocked", Object.class);
                protection = visual;
            }
            if (!Boolean.TRUE.equals(visual.invoke(null, stack))) {
                long now = System.currentTimeMillis();
                // The "no protected item yet" note waits for more than 30 callbacks and then
                // repeats at most every 20 seconds. -1 in the message means protectedCount could
                // not be read.
                if (callbackCount > 30L && now - lastUnprotectedDiagnostic > 20_000L) {
                    lastUnprotectedDiagnostic = now;
                    int count = -1;
                    try {
                        count = ((Number) Class.forName("de.selrenia.toolguard.ToolGuardCore")
                                .getMethod("protectedCount")
                                .invoke(null)).intValue();
                    } catch (Throwable ignored) {
                        // Diagnose darf das Rendering niemals beenden.
                    }
                    System.out.println(PREFIX
                            + "Callback aktiv; noch kein geschuetztes Item gesehen (Item-Regeln="
                            + count + ").");
                }
                return;
            }
            if (!firstProtected) {
                firstProtected = true;
                System.out.println(PREFIX + "GESCHUETZTES Item erkannt, Schloss wird gezeichnet.");
            }
            Method fill = rect;
            // The cached fill method is only reused for the same graphics class; it is looked up
            // again when the class changes.
            if (fill == null || graphics.getClass() != rectOwner) {
                fill = graphics.getClass().getMethod(
                        "fill", int.class, int.class, int.class, int.class, int.class);
                rect = fill;
                rectOwner = graphics.getClass();
            }
            int border = 0xffee4848;
            int dark = 0xd0201616;
            int white = 0xffe6e8ea;
            // fill takes two corners and a color. These four strips frame the 16×16 item cell from
            // x-1 to x+17 and from y-1 to y+17.
            fill.invoke(graphics, x - 1, y - 1, x + 17, y, border);
            fill.invoke(graphics, x - 1, y + 16, x + 17, y + 17, border);
            fill.invoke(graphics, x - 1, y, x, y + 16, border);
            fill.invoke(graphics, x + 16, y, x + 17, y + 16, border);
            // A dark box in the top-right corner, with white strips forming a small padlock inside
            // it.
            fill.invoke(graphics, x + 10, y, x + 17, y + 8, dark);
            fill.invoke(graphics, x + 12, y + 1, x + 15, y + 2, white);
            fill.invoke(graphics, x + 11, y + 2, x + 12, y + 5, white);
            fill.invoke(graphics, x + 15, y + 2, x + 16, y + 5, white);
            fill.invoke(graphics, x + 11, y + 4, x + 16, y + 7, white);
            fill.invoke(graphics, x + 13, y + 5, x + 14, y + 6, dark);
        } catch (Throwable throwable) {
            // Only the first drawing failure is printed with its stack trace; later ones are
            // swallowed so that rendering continues.
            if (!warnedDrawing) {
                warnedDrawing = true;
                System.err.println(PREFIX + "Fehler bei Inventar-Markierung: " + throwable);
                throwable.printStackTrace(System.err);
            }
        }
    }
}

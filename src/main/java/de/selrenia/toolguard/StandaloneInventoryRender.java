/*
 * Draws the inventory overlay for a screen; for handled screens it also marks the draw time in
 * RenderGate and places the menu link from the screen's position and background width.
 */
package de.selrenia.toolguard;

import de.selrenia.toolguard.integration.DirectItemBridge;

public final class StandaloneInventoryRender {
    private StandaloneInventoryRender() {
    }

    public static void render(Object graphicsObject, Object screenObject, int x, int y) {
        if (graphicsObject == null || screenObject == null) {
            return;
        }
        try {
            FastInventoryOverlay.render(graphicsObject, screenObject, x, y);
            if (!DirectItemBridge.isHandledScreen(screenObject)) {
                return;
            }
            // Stamps the time so RenderGate skips legacy decoration for the next 500 ms.
            RenderGate.markScreenOverlay();
            ToolGuardUi.renderInventoryMenuLink(graphicsObject,
                    DirectItemBridge.screenX(screenObject),
                    DirectItemBridge.screenY(screenObject),
                    DirectItemBridge.screenBackgroundWidth(screenObject));
        } catch (Throwable throwable) {
            ToolGuardCore.reportHookError("inventory-overlay", throwable);
        }
    }
}

/*
 * After a container screen finishes extractRenderState, passes its graphics, the screen itself and
 * the mouse position to ToolGuardUi.renderAfterScreen, so that overlay is drawn on top of the
 * screen.
 */
package de.selrenia.toolguard.mixin.client;

import de.selrenia.toolguard.ToolGuardUi;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.gui.screens.inventory.AbstractContainerScreen")
public abstract class ScreenOverlayMixin {

    /**
     * No descriptor is given, so the method is matched by name only, and require = 0 lets a
     * missing target pass.
     */
    @Inject(
            method = "extractRenderState",
            at = @At("TAIL"),
            require = 0
    )
    private void toolguard$after(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks,
                                 CallbackInfo ci) {
        ToolGuardUi.renderAfterScreen(graphics, this, mouseX, mouseY);
    }

}

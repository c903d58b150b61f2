/*
 * Defines a Minecraft screen titled "ToolGuard" that does not pause the game and hands its drawing
 * and mouse input to ToolGuardUi. Each mouse handler offers the event to ToolGuardUi first and
 * falls back to the base Screen handling only when ToolGuardUi returns false.
 */
package de.selrenia.toolguard.client;

import de.selrenia.toolguard.ToolGuardUi;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class ToolGuardScreen extends Screen {
	public ToolGuardScreen() {
		super(Component.literal("ToolGuard"));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
		// The base screen content is extracted first, so ToolGuardUi's render output is added
		// after it.
		super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
		ToolGuardUi.render(this, guiGraphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (ToolGuardUi.mouseClicked(this, event, doubleClick)) return true;
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (ToolGuardUi.mouseDragged(this, event, dragX, dragY)) return true;
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (ToolGuardUi.mouseReleased(this, event)) return true;
		return super.mouseReleased(event);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while this screen is open.
		return false;
	}
}

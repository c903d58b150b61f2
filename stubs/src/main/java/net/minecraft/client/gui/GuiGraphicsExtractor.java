// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
// It paints fills, texts and plain item squares into an image, through its pose, and keeps the
// texts it drew.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.ExtractItemDecorationsCallback;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final int pixelScale;
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight, int pixelScale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.pixelScale = pixelScale;
        image = new BufferedImage(guiWidth * pixelScale, guiHeight * pixelScale, BufferedImage.TYPE_INT_RGB);
        graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setFont(Font.AWT);
    }

    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }
    public Matrix3x2fStack pose() { return pose; }
    public BufferedImage image() { return image; }
    public List<String> texts() { return texts; }

    private void place(int color) {
        AffineTransform transform = AffineTransform.getScaleInstance(pixelScale, pixelScale);
        transform.concatenate(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
        graphics.setTransform(transform);
        graphics.setColor(new Color(color, true));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        place(color);
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int color) {
        place(color);
        graphics.drawString(text, x, y + 7);
        texts.add(text);
    }

    /** An item is a square in a colour of its id. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())).hashCode() & 0x7F7F7F);
    }

    /** The durability bar, then what the item-decoration callbacks draw. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        // The font and text arguments are ignored, so no count label is drawn, unlike Minecraft,
        // which draws the given text in place of the stack count.
        if (stack.isEmpty()) return;
        int max = stack.getMaxDamage();
        if (max > 0 && stack.getDamageValue() > 0) {
            int left = Math.round(13.0F * (max - stack.getDamageValue()) / max);
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(x + 2, y + 13, x + 2 + left, y + 14, Color.HSBtoRGB(left / 39.0F, 1.0F, 1.0F));
        }
        ExtractItemDecorationsCallback.EVENT.listeners().forEach(callback -> callback.onExtractItemDecorations(this, font, stack, x, y));
    }
}

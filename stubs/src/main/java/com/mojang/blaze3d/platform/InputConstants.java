// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
package com.mojang.blaze3d.platform;

/** Mouse buttons by their SDL numbers. */
public final class InputConstants {
    public static final int MOUSE_BUTTON_LEFT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;
    public static final int MOUSE_BUTTON_RIGHT = 3;

    private InputConstants() {}
}

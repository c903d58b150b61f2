// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {}

// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }

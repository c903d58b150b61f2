// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, THROW }

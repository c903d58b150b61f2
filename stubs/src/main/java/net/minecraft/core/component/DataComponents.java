// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_DAMAGE = type("max_damage");
    public static final DataComponentType<Integer> DAMAGE = type("damage");
    public static final DataComponentType<Component> CUSTOM_NAME = type("custom_name");
    public static final DataComponentType<Component> ITEM_NAME = type("item_name");
    public static final DataComponentType<Tool> TOOL = type("tool");
    public static final DataComponentType<Weapon> WEAPON = type("weapon");

    private DataComponents() {}

    /**
     * Types are built from an id only and registered nowhere, whereas Minecraft registers each in
     * a built-in registry.
     */
    private static <T> DataComponentType<T> type(String name) {
        return new DataComponentType<>(Identifier.fromNamespaceAndPath("minecraft", name));
    }
}

// Stand-in (not part of ToolGuard): a plain copy of what the mod uses of Minecraft 26.x.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    /**
     * This stack has no count, so only a null item is empty, unlike Minecraft, where an air item
     * or a count of zero also counts as empty.
     */
    public boolean isEmpty() {
        return item == null;
    }

    public Item getItem() {
        return item;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        if (item == null) return null;
        return (T) (patch.containsKey(type) ? patch.get(type) : item.components.get(type));
    }

    public <T> void set(DataComponentType<T> type, T value) {
        patch.put(type, value);
    }

    /** The components this stack sets beyond its item's, printed as {minecraft:damage=5, ...}. */
    public Map<DataComponentType<?>, Object> getComponentsPatch() {
        return Collections.unmodifiableMap(patch);
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    public int getMaxDamage() {
        Integer max = get(DataComponents.MAX_DAMAGE);
        return max == null ? 0 : max;
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : item + (patch.isEmpty() ? "" : " " + patch);
    }
}

// Stand-in for Minecraft 1.21.1.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = named("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = named("custom_name");
    public static final DataComponentType<ItemLore> LORE = named("lore");
    public static final DataComponentType<Integer> DAMAGE = named("damage");

    /**
     * These types carry only a name for printing, with none of the codecs that Minecraft's types
     * have.
     */
    private static <T> DataComponentType<T> named(String name) {
        return new DataComponentType<>() {
            @Override
            public String toString() { return "minecraft:" + name; }
        };
    }
}

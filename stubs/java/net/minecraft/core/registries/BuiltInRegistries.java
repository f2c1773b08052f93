// Stand-in for Minecraft 1.21.1.
// Besides the mod's entries, the item registry holds a few vanilla items (id, stack size, durability).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BuiltInRegistries {
    /**
     * An unknown id gives null from these registries, while Minecraft's block and item registries
     * fall back to air.
     */
    public static final Registry<Block> BLOCK = new MappedRegistry<>();
    public static final Registry<Item> ITEM = new MappedRegistry<>();
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>();

    static {
        Registry.register(BLOCK, ResourceLocation.withDefaultNamespace("air"), Blocks.AIR);
        for (String id : new String[]{"stone", "diamond", "emerald", "gold_ingot", "iron_ingot", "apple", "bread", "cookie", "player_head"}) {
            vanilla(id, new Item.Properties());
        }
        vanilla("ender_pearl", new Item.Properties().stacksTo(16));
        vanilla("diamond_sword", new Item.Properties().durability(1561));
    }

    private static void vanilla(String id, Item.Properties properties) {
        Registry.register(ITEM, ResourceLocation.withDefaultNamespace(id), new Item(properties));
    }
}

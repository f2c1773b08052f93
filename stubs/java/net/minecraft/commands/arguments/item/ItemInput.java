// Stand-in for Minecraft 1.21.1.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemInput {
    private final Item item;

    public ItemInput(Item item) {
        this.item = item;
    }

    /**
     * The count is not checked against the maximum stack size here, while Minecraft throws when
     * oversized stacks are not allowed.
     */
    public ItemStack createItemStack(int count, boolean allowOversizedStacks) {
        return new ItemStack(item, count);
    }
}

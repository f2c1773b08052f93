// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level) {
        super(level);
    }

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);

    public abstract boolean hasPermissions(int level);

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // includeThrowerName is ignored, and the item gets no position, motion or pickup delay,
        // unlike Minecraft.
        ItemEntity entity = new ItemEntity(level(), 0, 0, 0, stack.copyAndClear());
        level().addFreshEntity(entity);
        return entity;
    }
}

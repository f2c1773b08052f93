// Stand-in for Minecraft 1.21.1.
// The clicked position is the one the block goes to; the stand-in's world has no faces to click.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getPlayer(), context.getHand(), context.getHitResult());
    }
}

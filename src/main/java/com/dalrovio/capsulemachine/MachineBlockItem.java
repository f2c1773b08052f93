/*
 * Fills a newly placed machine's block entity from the live script definition when the item's id
 * is loaded, and from the id and look carried on the item otherwise; it returns false on the
 * client or when the placed block has no MachineBlockEntity.
 */
package com.dalrovio.capsulemachine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class MachineBlockItem extends BlockItem {
    public MachineBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * The live definition wins when its script is loaded; otherwise the look the item carries is
     * used.
     */
    @Override
    protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, Player player, ItemStack stack, BlockState state) {
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof MachineBlockEntity machine)) {
            return false;
        }
        MachineDefinition definition = ScriptLoader.get(CapsuleMachineItems.machineId(stack));
        if (definition != null) {
            machine.setMachine(definition);
        } else {
            machine.applyItem(stack);
        }
        return true;
    }
}

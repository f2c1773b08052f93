/*
 * Defines the placed capsule machine block, which faces horizontally toward the player who placed
 * it and owns a MachineBlockEntity. Using it on the server looks up the block entity's machine id
 * in ScriptLoader on each use and passes a loaded definition to Acquisition.dispense. When a
 * player breaks it, it drops a machine item built from the block entity's stored id and snapshot.
 */
package com.dalrovio.capsulemachine;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The placed machine. Its block entity holds the id and look, and its renderer draws it.
 */
public final class MachineBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public MachineBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * The front faces the placing player.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking east places a machine that faces west.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MachineBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // ENTITYBLOCK_ANIMATED leaves the block out of the baked chunk mesh, so all of its drawing
        // comes from the block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client, a non-server player or a missing block entity all take the sided success
        // path with no effect: SUCCESS on the client, CONSUME on the server.
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer)
                || !(level.getBlockEntity(pos) instanceof MachineBlockEntity machine)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // The definition is fetched on each use, so a reload changes what a placed machine
        // dispenses without replacing it.
        MachineDefinition definition = ScriptLoader.get(machine.machineId());
        if (definition == null) {
            serverPlayer.displayClientMessage(Component.literal("No capsule machine script is loaded for this machine."), true);
        } else {
            Acquisition.dispense(serverPlayer, definition);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Runs only for a break that CapsuleEvents allowed; the dropped item keeps the id and look.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The drop is built from what the block entity stored, so a machine whose script is gone
        // still drops an item with its id and look.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MachineBlockEntity machine) {
            popResource(level, pos, CapsuleMachineItems.machine(machine.machineId(), machine.snapshot()));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}

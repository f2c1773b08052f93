/*
 * Draws the machine block entity each frame. It reads the FACING value from the block state and
 * passes it, with the machine's id, to BlockbenchGeometryRenderer inside a pushed pose.
 */
package com.dalrovio.capsulemachine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalrovio.capsulemachine.MachineBlock;
import com.dalrovio.capsulemachine.MachineBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class MachineBlockEntityRenderer implements BlockEntityRenderer<MachineBlockEntity> {
    /**
     * Keeps nothing from the context, and its signature lets MachineBlockEntityRenderer::new serve
     * as the renderer provider.
     */
    public MachineBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(MachineBlockEntity machine, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        pose.pushPose();
        Direction facing = machine.getBlockState().getValue(MachineBlock.FACING);
        BlockbenchGeometryRenderer.renderMachine(pose, buffer, light, overlay, machine.machineId(), facing);
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(MachineBlockEntity machine) {
        // Widens the block's box by 0.25 on x and z and 1.25 on y on each side. A block at y=64
        // gets a box from y=62.75 to y=66.25, so it is not culled while its geometry above or
        // below the block is in view.
        return new AABB(machine.getBlockPos()).inflate(0.25D, 1.25D, 0.25D);
    }
}

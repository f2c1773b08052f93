package com.dalrovio.capsulemachine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalrovio.capsulemachine.CapsuleMachineItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Item-form machine model.
 *
 * <p>Renders the machine geometry for the machine id stored on the stack, using the
 * display transform of the machine model for the current display context.
 */
public final class MachineItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Reads the dispatcher and model set from the running client, so this constructor only works
     * once the Minecraft instance exists.
     */
    public MachineItemRenderer() {
        this(
                Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    public MachineItemRenderer(BlockEntityRenderDispatcher blockEntities, EntityModelSet models) {
        super(blockEntities, models);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        String machineId = CapsuleMachineItems.machineId(stack);

        // Every transform below must stay between this push and the matching pop, or it would
        // carry over into whatever renders after this item.
        pose.pushPose();

        // Centre the computed transform on block centre.
        pose.translate(0.5F, 0.5F, 0.5F);

        // Apply the per-context display transform of the machine model.
        BlockbenchGeometryRenderer.applyDisplayTransform(context, pose,
                BlockbenchGeometryRenderer.machineModelLocation());

        // Shift back so the model's coordinate origin lands at the block corner again.
        pose.translate(-0.5F, -0.5F, -0.5F);

        // Renders with the pose still shifted back, so the model's geometry keeps its block-corner
        // origin.
        BlockbenchGeometryRenderer.renderMachineItem(pose, bufferSource,
                packedLight, packedOverlay, machineId);

        pose.popPose();
    }
}

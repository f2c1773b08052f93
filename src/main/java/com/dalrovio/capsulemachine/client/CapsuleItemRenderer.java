/*
 * Draws the capsule item with the mod's own geometry in place of a baked item model. It reads the
 * machine id stored on the stack and applies the display transform for the current view, such as
 * hand, GUI or ground, taken from the capsule model. The capsule is then drawn by
 * BlockbenchGeometryRenderer for that id.
 */
package com.dalrovio.capsulemachine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalrovio.capsulemachine.CapsuleItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class CapsuleItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Reads the dispatcher and entity models from the running client, so it can only be called
     * once the client instance exists.
     */
    public CapsuleItemRenderer() {
        this(
                Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    public CapsuleItemRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher,
                               EntityModelSet entityModelSet) {
        super(blockEntityRenderDispatcher, entityModelSet);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack pose,
                             MultiBufferSource buffer, int light, int overlay) {
        String id = CapsuleItem.machineId(stack);
        // The push is matched by the pop below, so none of these transforms reach the caller's
        // pose.
        pose.pushPose();
        // Moving to the cube centre makes the display transform rotate and scale around the middle
        // of the block rather than its corner.
        pose.translate(0.5F, 0.5F, 0.5F);
        BlockbenchGeometryRenderer.applyDisplayTransform(
                displayContext,
                pose,
                BlockbenchGeometryRenderer.capsuleModelLocation());
        // Undoes the centring shift, so the geometry is drawn from the corner origin again but
        // keeps the display transform.
        pose.translate(-0.5F, -0.5F, -0.5F);
        BlockbenchGeometryRenderer.renderCapsule(pose, buffer, light, overlay, id);
        pose.popPose();
    }
}

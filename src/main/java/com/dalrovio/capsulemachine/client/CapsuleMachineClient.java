/*
 * Client-only listener on the mod event bus that wires up this mod's rendering. It binds the
 * machine block entity type to its renderer. It registers two standalone models so they are loaded
 * and baked even though no block or item points at them. It gives the capsule and machine items
 * custom item renderers through client extensions.
 */
package com.dalrovio.capsulemachine.client;

import com.dalrovio.capsulemachine.CapsuleMachine;
import com.dalrovio.capsulemachine.ModContent;

import java.util.function.Supplier;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = CapsuleMachine.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CapsuleMachineClient {
    /**
     * Standalone locations name the models by resource path alone, with no blockstate variant, and
     * the same values are registered below.
     */
    private static final ModelResourceLocation CAPSULE_RENDER_MODEL =
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                    CapsuleMachine.MODID, "generated/capsule_item"));
    private static final ModelResourceLocation MACHINE_RENDER_MODEL =
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                    CapsuleMachine.MODID, "generated/capsule_machine"));

    private CapsuleMachineClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModContent.MACHINE_ENTITY.get(),
                MachineBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // After registration each model is baked with the others and can be fetched from the model
        // manager under this location.
        event.register(CAPSULE_RENDER_MODEL);
        event.register(MACHINE_RENDER_MODEL);
    }

    @SubscribeEvent
    public static void registerItemRenderers(RegisterClientExtensionsEvent event) {
        // Each call builds a separate extensions object, so the capsule and the machine each get
        // their own renderer.
        event.registerItem(renderer(CapsuleItemRenderer::new), ModContent.CAPSULE.get());
        event.registerItem(renderer(MachineItemRenderer::new), ModContent.MACHINE_ITEM.get());
    }

    /**
     * The renderer is built on first use, because its constructor reads the running client.
     */
    private static IClientItemExtensions renderer(Supplier<BlockEntityWithoutLevelRenderer> factory) {
        return new IClientItemExtensions() {
            // Stays null until the first getCustomRenderer call, then holds the one renderer that
            // is reused for every later call.
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = factory.get();
                }
                return renderer;
            }
        };
    }
}

// Stand-in host, client part: only touched on the client dist, so a dedicated server loads no client class.
package standin;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

final class ClientHost {
    private ClientHost() {
    }

    /** Posts the client's registration events, loads the models and logs what was registered. */
    static void load(IEventBus modBus) {
        var log = LogUtils.getLogger();
        // Only these three client registration events are posted. The game also posts others, such
        // as RegisterKeyMappingsEvent, RegisterColorHandlersEvent and RegisterMenuScreensEvent, so
        // mods never get those here.
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        Set<ModelResourceLocation> additional = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(additional));
        modBus.post(new RegisterClientExtensionsEvent());
        Minecraft.getInstance().getModelManager().loadModels(additional);
        BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()).forEach((type, renderer) ->
                log.info("Block entity renderer for {}: {}", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type), renderer.getClass().getName()));
        additional.forEach(model -> log.info("Additional model: {}", model));
        for (var id : BuiltInRegistries.ITEM.keySet()) {
            var renderer = IClientItemExtensions.of(BuiltInRegistries.ITEM.get(id)).getCustomRenderer();
            if (renderer != null) log.info("Item renderer for {}: {}", id, renderer.getClass().getName());
        }
    }

    static void join(Connection connection) {
        // No ClientPlayerNetworkEvent.LoggingIn is posted, unlike the game, although leave does
        // post LoggingOut.
        Minecraft.getInstance().setConnection(new ClientPacketListener(connection));
    }

    static void leave(Connection connection) {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(connection));
        Minecraft.getInstance().setConnection(null);
    }

    static void runTasks() {
        Minecraft.getInstance().runAllTasks();
    }

    static List<String> textures() {
        return Minecraft.getInstance().getTextureManager().getTextures().keySet().stream().map(Object::toString).toList();
    }
}

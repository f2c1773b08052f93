/*
 * Mod entry point that wires content registration, the texture-sync network payload and game event
 * listeners onto the mod event bus at construction. The payload handler is picked once per
 * physical side, so only a client routes incoming texture-sync payloads to client-side code.
 */
package com.dalrovio.capsulemachine;

import com.mojang.logging.LogUtils;
import com.dalrovio.capsulemachine.client.TextureSyncClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod(CapsuleMachine.MODID)
public final class CapsuleMachine {
    public static final String MODID = "capsulemachine";
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * On a dedicated server the handler is a no-op lambda. The client-only nested class is
     * referenced only in the client branch, so a server never needs to load it.
     */
    private static final IPayloadHandler<TextureSyncPayload> TEXTURE_SYNC_HANDLER =
            FMLEnvironment.dist == Dist.CLIENT
                    ? ClientTextureSyncHandler::handle
                    : (payload, context) -> {
            };

    public CapsuleMachine(IEventBus modBus) {
        ModContent.register(modBus);
        modBus.addListener(CapsuleMachine::registerPayloads);
        CapsuleEvents.register();
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Payloads registered here carry the version string "1", and the texture payload is
        // registered to travel from server to client only.
        final PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(TextureSyncPayload.TYPE, TextureSyncPayload.STREAM_CODEC, TEXTURE_SYNC_HANDLER);
    }

    @OnlyIn(Dist.CLIENT)
    private static final class ClientTextureSyncHandler {
        private static void handle(TextureSyncPayload payload, IPayloadContext context) {
            TextureSyncClient.handle(payload, context);
        }
    }
}

/*
 * Passes the connection that is closing to TextureSyncClient.disconnect whenever the client player
 * logs out.
 */
package com.dalrovio.capsulemachine.client;

import com.dalrovio.capsulemachine.CapsuleMachine;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = CapsuleMachine.MODID, value = Dist.CLIENT)
public final class ClientConnectionEvents {

    private ClientConnectionEvents() {
    }

    @SubscribeEvent
    public static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        TextureSyncClient.disconnect(event.getConnection());
    }
}

// Stand-in for NeoForge 21.1.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Unlike NeoForge, sends each payload separately, unbundled.
        player.connection.send(payload);
        for (CustomPacketPayload other : payloads) player.connection.send(other);
    }
}

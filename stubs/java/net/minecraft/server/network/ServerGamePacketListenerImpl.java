// Stand-in for Minecraft 1.21.1.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    private final Connection connection;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    public Connection getConnection() { return connection; }

    /** A payload on a closed connection is dropped, as the network would; a sent one is shown on the console. */
    public void send(CustomPacketPayload payload) {
        if (connection.isConnected()) {
            player.server.console.println("[network] " + payload.type().id() + " to " + player.getScoreboardName() + ", "
                    + PayloadRegistrar.deliver(connection, payload) + " bytes");
        }
    }
}

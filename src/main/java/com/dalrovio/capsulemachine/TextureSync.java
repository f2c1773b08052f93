/*
 * Sends each machine's rendered PNG textures to players as TextureSyncPayload packets, either
 * immediately or paced over ticks. sendCurrent pushes every loaded definition to one player at
 * once. queue adds one request per online player, and tick releases them one at a time,
 * SYNC_INTERVAL_TICKS calls apart. Both paths read the three files through send, which skips the
 * player when reading or validation fails.
 */
package com.dalrovio.capsulemachine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TextureSync {

    /**
     * Requests hold the player's UUID, so a player who has left by the time the request comes up
     * is simply skipped.
     */
    private static final Queue<QueuedSync> QUEUE = new ArrayDeque<>();
    private static final int SYNC_INTERVAL_TICKS = 60;
    /**
     * Zero means idle; queue arms the countdown only from zero, so new requests never restart a
     * countdown already running.
     */
    private static int ticksUntilNextSync;

    private TextureSync() {
    }

    public static void sendCurrent(ServerPlayer player) {
        ScriptLoader.all().forEach(definition -> send(player, definition.id()));
    }

    public static void queue(MinecraftServer server, String id) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            QUEUE.add(new QueuedSync(player.getUUID(), id));
        }
        if (!QUEUE.isEmpty() && ticksUntilNextSync == 0) {
            ticksUntilNextSync = SYNC_INTERVAL_TICKS;
        }
    }

    public static void tick(MinecraftServer server) {
        // Pre-decrement: counting down from 60, the 60th call reaches 0 and sends one request.
        if (QUEUE.isEmpty() || --ticksUntilNextSync > 0) {
            return;
        }
        QueuedSync request = QUEUE.remove();
        ServerPlayer player = server.getPlayerList().getPlayer(request.playerId());
        if (player != null) {
            send(player, request.id());
        }
        // Re-arm only while requests remain; leaving 0 lets the next queue call start a fresh
        // interval.
        ticksUntilNextSync = QUEUE.isEmpty() ? 0 : SYNC_INTERVAL_TICKS;
    }

    private static void send(ServerPlayer player, String id) {
        TextureSyncPayload payload = read(id);
        if (payload != null) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    private static TextureSyncPayload read(String id) {
        Path directory = ScriptLoader.directory().resolve("rendered").resolve(id);
        try {
            return new TextureSyncPayload(
                    id,
                    Files.readAllBytes(directory.resolve("machine_body.png")),
                    Files.readAllBytes(directory.resolve("capsule_body.png")),
                    Files.readAllBytes(directory.resolve("poster.png"))
            );
        } catch (IllegalArgumentException | IOException exception) {
            // The IllegalArgumentException comes from the payload constructor, so a bad ID or an
            // oversized file is logged and treated like a missing file.
            CapsuleMachine.LOG.warn("Could not read rendered textures for {}", id, exception);
            return null;
        }
    }

    private record QueuedSync(UUID playerId, String id) {
    }
}

/*
 * Carries one machine's three rendered PNG textures from server to client. The record's
 * constructor and its stream codec bound what either side will build. The ID must be a single
 * lowercase segment of at most 64 characters, and each array may hold at most 1 MiB. Array length
 * is checked on construction and again by the decoder.
 */
package com.dalrovio.capsulemachine;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TextureSyncPayload(String id, byte[] machineBody, byte[] capsuleBody, byte[] poster) implements CustomPacketPayload {

    public static final Type<TextureSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(CapsuleMachine.MODID, "texture_sync")
    );
    private static final int MAX_ID_LENGTH = 64;
    /**
     * 1 << 20 = 1,048,576 bytes; the decoder passes the same limit to readByteArray, so longer
     * arrays are refused when reading too.
     */
    private static final int MAX_TEXTURE_BYTES = 1 << 20;

    public static final StreamCodec<RegistryFriendlyByteBuf, TextureSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUtf(payload.id, MAX_ID_LENGTH);
                FriendlyByteBuf.writeByteArray(buffer, payload.machineBody);
                FriendlyByteBuf.writeByteArray(buffer, payload.capsuleBody);
                FriendlyByteBuf.writeByteArray(buffer, payload.poster);
            },
            buffer -> new TextureSyncPayload(
                    buffer.readUtf(MAX_ID_LENGTH),
                    buffer.readByteArray(MAX_TEXTURE_BYTES),
                    buffer.readByteArray(MAX_TEXTURE_BYTES),
                    buffer.readByteArray(MAX_TEXTURE_BYTES)
            )
    );

    public TextureSyncPayload(String id, byte[] machineBody, byte[] capsuleBody, byte[] poster) {
        // Allows 1 to 64 characters from a-z, 0-9, underscore, dot and hyphen, but not "." or
        // "..", so the ID can serve as one directory name; "alpha_2" passes, while "Alpha" or
        // "a/b" throw.
        if (id == null || !id.matches("[a-z0-9_.-]{1,64}") || id.equals(".") || id.equals("..")) {
            throw new IllegalArgumentException("Invalid machine texture ID");
        }
        this.id = id;
        this.machineBody = bounded(machineBody);
        this.capsuleBody = bounded(capsuleBody);
        this.poster = bounded(poster);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Rejects null and arrays over the limit; accepted arrays are stored as given, not copied.
     */
    private static byte[] bounded(byte[] bytes) {
        if (bytes == null || bytes.length > MAX_TEXTURE_BYTES) {
            throw new IllegalArgumentException("Invalid texture payload length");
        }
        return bytes;
    }
}

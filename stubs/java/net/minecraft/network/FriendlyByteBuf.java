// Stand-in for Minecraft 1.21.1.
// The game's buffer wraps a netty ByteBuf; this one is a plain byte array with a read index.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    /**
     * Writes go to a separate stream, so bytes written here are never readable from this buffer,
     * while Minecraft reads and writes one ByteBuf.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final byte[] readable;
    private int readerIndex;

    public FriendlyByteBuf(byte[] data) {
        readable = data.clone();
    }

    public byte[] array() { return written.toByteArray(); }

    public FriendlyByteBuf writeVarInt(int value) {
        for (; (value & -128) != 0; value >>>= 7) written.write(value & 127 | 128);
        written.write(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readBytes(1)[0];
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    private byte[] readBytes(int length) {
        if (length > readable.length - readerIndex) throw new IndexOutOfBoundsException("length(" + length + ") exceeds readable bytes");
        readerIndex += length;
        return Arrays.copyOfRange(readable, readerIndex - length, readerIndex);
    }

    public FriendlyByteBuf writeUtf(String string, int maxLength) {
        // Only the character count is checked here, while Minecraft also rejects encoded bytes
        // over three times the limit.
        if (string.length() > maxLength) throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        writeByteArray(this, string.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public String readUtf(int maxLength) {
        String string = new String(readByteArray(maxLength * 3), StandardCharsets.UTF_8);
        if (string.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        return string;
    }

    public static void writeByteArray(FriendlyByteBuf buffer, byte[] array) {
        buffer.writeVarInt(array.length);
        buffer.written.writeBytes(array);
    }

    public byte[] readByteArray(int maxSize) {
        int length = readVarInt();
        if (length > maxSize || length < 0) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        return readBytes(length);
    }
}

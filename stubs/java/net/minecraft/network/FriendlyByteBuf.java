// Stand-in for Minecraft 1.21.1.
// The game's buffer wraps a netty ByteBuf; this one is a plain growable byte array with a read index.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
    }

    public FriendlyByteBuf(byte[] data) {
        bytes = data.clone();
        writerIndex = data.length;
    }

    public byte[] array() { return Arrays.copyOf(bytes, writerIndex); }

    public void writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, Math.max(64, bytes.length * 2));
        bytes[writerIndex++] = (byte) value;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") exceeds writerIndex(" + writerIndex + ")");
        return bytes[readerIndex++];
    }

    public void writeBytes(byte[] data) { for (byte b : data) writeByte(b); }

    public byte[] readBytes(int length) {
        if (length > writerIndex - readerIndex) throw new IndexOutOfBoundsException("length(" + length + ") exceeds readable bytes");
        byte[] data = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
        readerIndex += length;
        return data;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String string, int maxLength) {
        if (string.length() > maxLength) throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        byte[] data = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(data.length);
        writeBytes(data);
        return this;
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3 || length < 0) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        String string = new String(readBytes(length), StandardCharsets.UTF_8);
        if (string.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        return string;
    }

    public static void writeByteArray(FriendlyByteBuf buffer, byte[] array) {
        buffer.writeVarInt(array.length);
        buffer.writeBytes(array);
    }

    public byte[] readByteArray(int maxSize) {
        int length = readVarInt();
        if (length > maxSize || length < 0) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        return readBytes(length);
    }
}

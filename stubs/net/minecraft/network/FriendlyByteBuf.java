// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a growable byte buffer with the game's read/write helpers.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps its own growing byte array and two indexes, where the game's class wraps a Netty ByteBuf
 * and forwards to it, so nothing here is reference counted or released.
 */
public class FriendlyByteBuf {
    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
        this.data = new byte[64];
    }

    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    private void ensure(int more) {
        if (writerIndex + more > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + more));
    }

    private void need(int n) {
        if (readerIndex + n > writerIndex)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /** The unread bytes. */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /**
     * Returns a plain byte array, where Netty's readBytes with a length returns a new ByteBuf
     * holding those bytes.
     */
    public byte[] readBytes(int length) {
        need(length);
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | readByte() & 0xFF;
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >>> shift));
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) value = value << 8 | readByte() & 0xFF;
        return value;
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        return writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        String text = new String(readBytes(length), StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }
}

// Stand-in for Minecraft's net.minecraft.nbt.ByteArrayTag: an array of byte values.
package net.minecraft.nbt;

import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte[] getAsArray() {
        return data;
    }

    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    public Tag copy() {
        return new ByteArrayTag(data.clone());
    }

    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(data, t.data);
    }

    public int hashCode() {
        return Arrays.hashCode(data);
    }

    /**
     * Prints "[B;1, 2]", with spaces and no suffix; Minecraft prints "[B;1B,2B]".
     */
    public String toString() {
        return "[B;" + Arrays.toString(data).replace("[", "").replace("]", "") + "]";
    }
}

// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag: an array of long values.
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsArray() {
        return data;
    }

    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    public Tag copy() {
        return new LongArrayTag(data.clone());
    }

    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(data, t.data);
    }

    public int hashCode() {
        return Arrays.hashCode(data);
    }

    /**
     * Prints "[L;1, 2]", with spaces and no suffix; Minecraft prints "[L;1L,2L]".
     */
    public String toString() {
        return "[L;" + Arrays.toString(data).replace("[", "").replace("]", "") + "]";
    }
}

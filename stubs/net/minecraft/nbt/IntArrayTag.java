// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag: an array of int values.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsArray() {
        return data;
    }

    public byte getId() {
        return TAG_INT_ARRAY;
    }

    public Tag copy() {
        return new IntArrayTag(data.clone());
    }

    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(data, t.data);
    }

    public int hashCode() {
        return Arrays.hashCode(data);
    }

    /**
     * Prints "[I;1, 2]" with spaces; Minecraft prints "[I;1,2]".
     */
    public String toString() {
        return "[I;" + Arrays.toString(data).replace("[", "").replace("]", "") + "]";
    }
}

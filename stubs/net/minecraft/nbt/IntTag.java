// Stand-in for Minecraft's net.minecraft.nbt.IntTag: a int tag.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    /**
     * Always allocates; Minecraft caches -128 to 1024.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public byte getId() {
        return TAG_INT;
    }

    public Tag copy() {
        return this;
    }

    public Number box() {
        return value;
    }

    public String toString() {
        return value + "";
    }
}

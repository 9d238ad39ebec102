// Stand-in for Minecraft's net.minecraft.nbt.LongTag: a long tag.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    /**
     * Always allocates; Minecraft caches -128 to 1024.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    public byte getId() {
        return TAG_LONG;
    }

    public Tag copy() {
        return this;
    }

    public Number box() {
        return value;
    }

    public String toString() {
        return value + "L";
    }
}

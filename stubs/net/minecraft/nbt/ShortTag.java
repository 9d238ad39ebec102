// Stand-in for Minecraft's net.minecraft.nbt.ShortTag: a short tag.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    /**
     * Always allocates; Minecraft caches -128 to 1024.
     */
    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    public byte getId() {
        return TAG_SHORT;
    }

    public Tag copy() {
        return this;
    }

    public Number box() {
        return value;
    }

    public String toString() {
        return value + "s";
    }
}

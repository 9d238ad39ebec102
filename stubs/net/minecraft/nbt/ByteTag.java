// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: a byte tag.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    /**
     * Always allocates; Minecraft caches every byte value.
     */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public byte getId() {
        return TAG_BYTE;
    }

    public Tag copy() {
        return this;
    }

    public Number box() {
        return value;
    }

    public String toString() {
        return value + "b";
    }
}

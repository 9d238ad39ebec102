// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: a float tag.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    public byte getId() {
        return TAG_FLOAT;
    }

    public Tag copy() {
        return this;
    }

    public Number box() {
        return value;
    }

    public String toString() {
        return value + "f";
    }
}

// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag: a double tag.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    public byte getId() {
        return TAG_DOUBLE;
    }

    public Tag copy() {
        return this;
    }

    public Number box() {
        return value;
    }

    public String toString() {
        return value + "d";
    }
}

// Stand-in for Minecraft's net.minecraft.nbt.EndTag: the empty tag.
package net.minecraft.nbt;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    public byte getId() {
        return TAG_END;
    }

    public Tag copy() {
        return this;
    }

    public String toString() {
        return "END";
    }
}

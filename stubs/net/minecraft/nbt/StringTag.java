// Stand-in for Minecraft's net.minecraft.nbt.StringTag: a text tag.
package net.minecraft.nbt;

import java.util.Optional;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public byte getId() {
        return TAG_STRING;
    }

    public Tag copy() {
        return this;
    }

    public Optional<String> asString() {
        return Optional.of(value);
    }

    public String toString() {
        // Always uses double quotes; Minecraft switches to single quotes when the text's first
        // quote character is a double quote.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}

// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: a tag holding one number.
package net.minecraft.nbt;

import java.util.Optional;

public interface NumericTag extends Tag {
    Number box();

    default Optional<Number> asNumber() {
        return Optional.of(box());
    }
}

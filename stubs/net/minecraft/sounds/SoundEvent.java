// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent: a sound id (nothing is played here).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

import java.util.Optional;

public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }
}

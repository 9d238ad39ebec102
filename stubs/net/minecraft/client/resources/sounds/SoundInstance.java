// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a playing sound's event, source and place.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    net.minecraft.sounds.SoundEvent getSound();

    SoundSource getSource();

    boolean isLooping();

    double getX();

    double getY();

    double getZ();
}

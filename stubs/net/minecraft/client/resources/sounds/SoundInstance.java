// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance: a playing sound's event and place.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    net.minecraft.sounds.SoundEvent getSound();

    boolean isLooping();

    double getY();
}

// Stand-in for Minecraft's net.minecraft.client.resources.sounds.TickableSoundInstance: a sound ticked every client tick until stopped.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}

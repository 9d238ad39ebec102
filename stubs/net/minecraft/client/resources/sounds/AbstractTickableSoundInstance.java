package net.minecraft.client.resources.sounds;

public class AbstractTickableSoundInstance {
}

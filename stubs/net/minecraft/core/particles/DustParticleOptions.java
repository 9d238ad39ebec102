package net.minecraft.core.particles;

public class DustParticleOptions {
}

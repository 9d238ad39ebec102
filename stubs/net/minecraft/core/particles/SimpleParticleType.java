// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: a particle kind with no options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) {
        super(name);
    }
}

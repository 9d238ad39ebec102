// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the particle kinds the mod spawns.
package net.minecraft.core.particles;

/**
 * These types are plain objects added to no registry; Minecraft registers each one in its particle
 * type registry.
 */
public final class ParticleTypes {
    public static final SimpleParticleType FLAME = new SimpleParticleType("flame");
    public static final SimpleParticleType LAVA = new SimpleParticleType("lava");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("large_smoke");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public static final SimpleParticleType SPLASH = new SimpleParticleType("splash");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>("dust");

    private ParticleTypes() {
    }
}

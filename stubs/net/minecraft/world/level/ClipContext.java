// Stand-in for Minecraft's net.minecraft.world.level.ClipContext: the segment and rules of a block ray cast.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    /**
     * Unused here, while Minecraft turns the entity into a collision context for its shape
     * queries.
     */
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Block block() { return block; }
    public Fluid fluid() { return fluid; }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions: width, height and eye height of an entity box.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Box width, height and eye height (0.85 times the height by default), without Minecraft's
 * attachment points or scaling.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85f, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85f, true);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight, fixed);
    }

    public AABB makeBoundingBox(Vec3 pos) {
        return makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil: nearest entity whose box a segment crosses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Boxes are grown by a fixed 0.3 here, and riders get no special case; Minecraft grows each box by
 * the entity's pick radius and treats entities sharing the shooter's root vehicle apart.
 */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        return getEntityHitResult(shooter.level(), shooter, from, to, box, filter, maxDistanceSqr);
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : level.getEntitiesOfClass(Entity.class, box, e -> e != shooter && filter.test(e))) {
            AABB bb = e.getBoundingBox().inflate(0.3);
            Optional<Vec3> hit = bb.clip(from, to);
            Vec3 point = bb.contains(from) ? from : hit.orElse(null);
            if (point == null) continue;
            double d = from.distanceToSqr(point);
            if (d < best || found == null && d <= best) {
                best = d;
                found = e;
                at = point;
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: walks a mob straight toward a point.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Moves straight toward the goal with no path search, unlike Minecraft's navigation, which finds a
 * path around obstacles.
 */
public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** Starts walking toward the point; false when the point is out of range or inside a solid block. */
    public boolean moveTo(double x, double y, double z, double speed) {
        Vec3 to = new Vec3(x, y, z);
        if (mob.position().distanceToSqr(to) > 128.0 * 128.0 || solid(BlockPos.containing(x, y, z))) {
            stop();
            return false;
        }
        this.goal = to;
        this.speedModifier = speed;
        return true;
    }

    public boolean isInProgress() { return goal != null; }

    public void stop() {
        goal = null;
        mob.zza = 0.0f;
        mob.setJumping(false);
    }

    public void tick() {
        if (goal == null) return;
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat < 0.5 && Math.abs(goal.y - mob.getY()) < 1.5) {
            stop();
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0f;
        mob.setYRot(yaw);
        mob.setYBodyRot(yaw);
        double step = Math.min(flat, speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        Vec3 v = mob.getDeltaMovement();
        mob.setDeltaMovement(dx / flat * step, v.y, dz / flat * step);
        BlockPos ahead = BlockPos.containing(mob.getX() + dx / flat * 0.8, mob.getY() + 0.5, mob.getZ() + dz / flat * 0.8);
        mob.setJumping(solid(ahead) && !solid(ahead.above()) && !solid(ahead.above(2)));
    }

    private boolean solid(BlockPos pos) {
        Level level = mob.level();
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}

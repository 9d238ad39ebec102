/*
 * Static server-side entry points that put a living mob into a ragdoll and take it back out.
 * attach hides the mob, freezes its movement and spawns a RagdollRig bound to it. detach restores
 * visibility and physics, moves the mob to the rig's rest point and facing, then discards the rig
 * and its parts. Both locate a rig by searching 24 blocks around the mob for one that holds its
 * UUID, which also stops attach from creating a second rig.
 */
package dev.fulton.motherbase.extract;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class Ragdolls {
    private Ragdolls() {
    }

    public static void attach(LivingEntity mob, Vec3 impulse) {
        if (mob == null || !(mob.level() instanceof ServerLevel level) || !mob.isAlive()) {
            return;
        }
        if (find(level, mob) != null) {
            return;
        }

        // The mob stays in the world but hidden and frozen; the rig's tick now positions it.
        mob.setInvisible(true);
        mob.noPhysics = true;
        mob.setNoGravity(true);
        mob.setDeltaMovement(Vec3.ZERO);

        RagdollRig rig = new RagdollRig(level);
        rig.setPos(mob.getX(), mob.getY(), mob.getZ());
        rig.setYRot(mob.getYRot());
        level.addFreshEntity(rig);
        // start publishes immediately, so the rig is already in the level and bound when the first
        // pose goes out.
        rig.bindMob(mob);
        rig.start(JointBody.create(mob, impulse == null ? Vec3.ZERO : impulse));
    }

    public static void detach(LivingEntity mob) {
        if (mob == null) {
            return;
        }

        // Visibility and physics are restored even on the client or when no rig is found.
        mob.setInvisible(false);
        mob.noPhysics = false;
        mob.setNoGravity(false);

        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }

        RagdollRig rig = find(level, mob);
        if (rig == null) {
            return;
        }

        Vec3 rest = rig.rest();
        if (rest != null) {
            mob.teleportTo(rest.x, rest.y, rest.z);
            mob.setYRot(rig.getYRot());
            mob.setYHeadRot(rig.getYRot());
        }
        mob.setDeltaMovement(Vec3.ZERO);
        mob.fallDistance = 0;
        rig.discardAll();
    }

    public static void forget(RagdollPart part) {
    }

    private static RagdollRig find(ServerLevel level, LivingEntity mob) {
        return level.getEntitiesOfClass(
                        RagdollRig.class,
                        mob.getBoundingBox().inflate(24.0),
                        r -> mob.getUUID().equals(r.mobUuid()))
                .stream()
                .findFirst()
                .orElse(null);
    }
}

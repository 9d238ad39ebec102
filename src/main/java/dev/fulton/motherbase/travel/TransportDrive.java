package dev.fulton.motherbase.travel;

import dev.fulton.motherbase.base.BaseMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Rider-driven movement for a transport mob: walkers take WASD and jump, fliers and
 * swimmers move along the rider's look direction.
 */
public final class TransportDrive {
    private static final net.minecraft.resources.Identifier STEP =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("fulton", "transport_step");

    private static final float WALK_SPEED = 0.28f;   // walking movement speed
    private static final double FLY_SPEED = 0.55;    // blocks/tick along the look vector
    private static final double SWIM_SPEED = 0.40;   // blocks/tick along the look vector
    private static final double JUMP = 0.6;          // walking jump velocity

    /** How a mount moves under its rider. */
    public enum Mode { WALK, FLY, SWIM }

    private TransportDrive() {}

    /** True for a mob marked as a commander transport. */
    public static boolean isTransport(Entity vehicle) {
        return vehicle instanceof TransportAccess a && a.fulton$isTransport();
    }

    /** The player steering this transport, or null. */
    public static Player rider(Entity vehicle) {
        // Only the first passenger steers, and only on a marked transport.
        if (isTransport(vehicle) && vehicle.getFirstPassenger() instanceof Player p) {
            return p;
        }
        return null;
    }

    public static Mode mode(net.minecraft.world.entity.LivingEntity mob) {
        String id = EntityType.getKey(mob.getType()).toString();
        if (flies(id)) return Mode.FLY;
        // A swimmer uses SWIM only while in water. On land it walks.
        return swims(id) && mob.isInWater() ? Mode.SWIM : Mode.WALK;
    }

    public static boolean flies(net.minecraft.world.entity.LivingEntity mob) {
        return flies(EntityType.getKey(mob.getType()).toString());
    }

    /** Walking input from the rider's keys: strafe slowed, backward at half speed. Fliers
     *  and swimmers get none; they are moved by steer(). */
    public static Vec3 input(net.minecraft.world.entity.LivingEntity mob, Player player) {
        if (mode(mob) != Mode.WALK) return Vec3.ZERO;
        // Backward is halved: zza of -1 becomes -0.5. Strafe is scaled to 0.6.
        float forward = player.zza < 0f ? player.zza * 0.5f : player.zza;
        return new Vec3(player.xxa * 0.6f, 0.0, forward);
    }

    public static float speed(net.minecraft.world.entity.LivingEntity mob) {
        return WALK_SPEED;
    }

    /** Turn the mount with the rider's look, then apply jumps for walkers or look-relative
     *  movement for fliers and swimmers. */
    public static void steer(net.minecraft.world.entity.LivingEntity mob, Player player) {
        Mode mode = mode(mob);
        float yaw = player.getYRot();
        mob.setYRot(yaw);
        mob.yRotO = yaw;
        // Walkers stay level. Fliers and swimmers take half the rider's pitch, so -40 becomes -20.
        mob.setXRot(mode == Mode.WALK ? 0f : player.getXRot() * 0.5f);
        mob.setYBodyRot(yaw);
        mob.setYHeadRot(yaw);
        mob.resetFallDistance();

        // A ridden mount steps up about a full block.
        step(mob, true);
        Vec3 motion = mob.getDeltaMovement();
        if (mode == Mode.WALK) {
            // Jump: leap when grounded; in water or lava, rise.
            if (player.isJumping()) {
                if (mob.onGround()) {
                    mob.setDeltaMovement(motion.x, JUMP, motion.z);
                } else if (mob.isInWater() || mob.isInLava()) {
                    // In a liquid it rises at least 0.12 per tick, without slowing a faster climb.
                    mob.setDeltaMovement(motion.x, Math.max(motion.y, 0.12), motion.z);
                }
            }
            return;
        }
        if (mode == Mode.FLY && !mob.isNoGravity()) mob.setNoGravity(true);
        double speed = mode == Mode.FLY ? FLY_SPEED : SWIM_SPEED;
        double pitch = Math.toRadians(player.getXRot());
        double yawRad = Math.toRadians(yaw);
        double sinYaw = Math.sin(yawRad);
        double cosYaw = Math.cos(yawRad);
        // The same halved backward input as input(). Strafe is 0.7 here.
        double zz = player.zza < 0f ? player.zza * 0.5 : player.zza;
        double xx = player.xxa * 0.7;
        // Forward vector pitched so looking up climbs and looking down dives. Jump adds
        // a rising lift.
        double lx = -sinYaw * Math.cos(pitch) * zz + cosYaw * xx;
        double ly = -Math.sin(pitch) * zz + (player.isJumping() ? 0.7 : 0.0);
        double lz = cosYaw * Math.cos(pitch) * zz + sinYaw * xx;
        Vec3 desired = new Vec3(lx, ly, lz).scale(speed);
        // Smooth toward the desired vector so direction changes carry inertia instead of
        // snapping.
        mob.setDeltaMovement(motion.lerp(desired, 0.25));
    }

    /** Add or remove the extra step height for a ridden mount. */
    public static void step(net.minecraft.world.entity.LivingEntity mob, boolean on) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance attr =
                mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT);
        // Mobs without a step-height attribute are left unchanged.
        if (attr == null) return;
        if (on && !attr.hasModifier(STEP)) {
            // Top the step height up to at least 1.05 blocks.
            double gap = Math.max(0.0, 1.05 - attr.getBaseValue());
            attr.addTransientModifier(new AttributeModifier(STEP, gap,
                    AttributeModifier.Operation.ADD_VALUE));
        } else if (!on && attr.hasModifier(STEP)) {
            attr.removeModifier(STEP);
        }
    }

    /** Mobs that fly. */
    private static boolean flies(String id) {
        String path = path(id);
        return BaseMap.isFlying(id) || path.equals("ghast") || path.equals("blaze")
                || path.equals("wither") || path.equals("ender_dragon");
    }

    /** Mobs that swim well enough to be a water transport. */
    private static boolean swims(String id) {
        String path = path(id);
        // endsWith("guardian") matches both guardian and elder_guardian.
        return BaseMap.isWater(id) || path.endsWith("guardian") || path.equals("drowned") || path.equals("turtle");
    }

    private static String path(String id) {
        int colon = id.indexOf(':');
        // An id without a namespace is used whole.
        return colon >= 0 ? id.substring(colon + 1) : id;
    }
}

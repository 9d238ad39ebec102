/*
 * Puts living entities into a timed tranquilizer sleep and wakes them again. hit and keep mark the
 * entity with the TAG entity tag and the AsleepAccess flag, freeze a Mob's AI through pause, and
 * store in the static WAKE map the game time at which it should wake. The per-server tick walks
 * that map, keeps each sleeper frozen and calls wake once its time has passed. wake undoes the
 * SarosBridge collapse and the Ragdolls attachment as well as the sleep flags, while clearSleep
 * drops only the flags, the AI freeze and the timer.
 */
package dev.fulton.motherbase.extract;

import dev.fulton.motherbase.roster.Roster;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Tranquilizer sleep state and the timers that wake sleeping mobs again. */
public final class TranqSleep {
    public static final String TAG = "fulton_asleep";

    /**
     * Sleep length in game ticks: 12 * 50 = 600.
     */
    private static final int SLEEP_TICKS = 12 * 50;
    /**
     * Maps an entity UUID to the level game time at which it wakes. It is held only in memory and
     * shared by all levels, and a repeated hit or keep overwrites the entry, so the newest call
     * sets the deadline.
     */
    private static final Map<UUID, Long> WAKE = new HashMap<>();

    private TranqSleep() {
    }

    public static boolean isAsleep(LivingEntity living) {
        // Sleep is judged by the entity tag alone, so tick drops a sleeper whose tag was removed
        // elsewhere.
        return living != null && living.entityTags().contains(TAG);
    }

    public static void hit(LivingEntity living, Vec3 impulse) {
        if (living == null || !living.isAlive() || !(living.level() instanceof ServerLevel level)) {
            return;
        }

        // A mob held by the balloon lift is left alone.
        if (BalloonLift.isBusy(living.getUUID())) {
            return;
        }

        // Read before the tag is added, so only the first hit on an awake entity triggers
        // SarosBridge.collapse; later hits just restart the timer.
        boolean wasAlreadyAsleep = isAsleep(living);
        living.addTag(TAG);
        if (living instanceof AsleepAccess access) {
            access.fulton$setTranqAsleep(true);
        }
        living.setXRot(0.0F);
        // Clear vanilla hurt/death poses.
        living.hurtTime = 0;
        living.hurtDuration = 0;
        living.deathTime = 0;
        pause(living);
        if (!wasAlreadyAsleep) {
            SarosBridge.collapse(living, impulse == null ? Vec3.ZERO : impulse);
        }
        // Example: a hit at game time 1000 wakes the mob once the level's game time reaches 1600,
        // and a second hit at 1300 moves that to 1900.
        WAKE.put(living.getUUID(), level.getGameTime() + SLEEP_TICKS);
    }

    /**
     * Renews sleep without the pose reset and collapse done by hit and without the BalloonLift
     * check, so it also refreshes the timer of a mob the lift holds.
     */
    public static void keep(LivingEntity living) {
        if (living == null || !(living.level() instanceof ServerLevel level)) {
            return;
        }

        living.addTag(TAG);
        if (living instanceof AsleepAccess access) {
            access.fulton$setTranqAsleep(true);
        }
        pause(living);
        WAKE.put(living.getUUID(), level.getGameTime() + SLEEP_TICKS);
    }

    /**
     * Unlike wake, leaves SarosBridge and Ragdolls state and the entity's rotation and motion
     * untouched.
     */
    public static void clearSleep(LivingEntity living) {
        if (living == null) {
            return;
        }
        living.removeTag(TAG);
        if (living instanceof AsleepAccess access) {
            access.fulton$setTranqAsleep(false);
        }
        if (living instanceof Mob mob) {
            mob.setNoAi(false);
        }
        WAKE.remove(living.getUUID());
    }

    public static void wake(LivingEntity living) {
        if (living == null) {
            return;
        }
        SarosBridge.dismiss(living);
        Ragdolls.detach(living);
        living.removeTag(TAG);
        if (living instanceof AsleepAccess access) {
            access.fulton$setTranqAsleep(false);
        }
        living.setXRot(0.0F);
        // Zeroes motion so the entity starts its waking state at rest.
        living.setDeltaMovement(Vec3.ZERO);
        if (living instanceof Mob mob) {
            mob.setNoAi(false);
        }
        WAKE.remove(living.getUUID());
    }

    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Long>> it = WAKE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            Entity entity = Roster.find(server, entry.getKey());
            // An entry is dropped when Roster.find yields no living entity, or the entity died or
            // lost the sleep tag; a living one still gets Ragdolls.detach.
            if (!(entity instanceof LivingEntity living) || !living.isAlive() || !isAsleep(living)) {
                it.remove();
                if (entity instanceof LivingEntity dead) {
                    Ragdolls.detach(dead);
                }
                continue;
            }

            // An entry whose entity is not in a server level is kept and checked again next tick.
            if (!(living.level() instanceof ServerLevel level)) {
                continue;
            }

            // AI is frozen again each tick, and the fall distance is reset so a landing during
            // sleep deals no fall damage.
            pause(living);
            living.fallDistance = 0.0;
            living.setInvisible(false);

            // The balloon lift controls this mob while it is attached.
            if (BalloonLift.isBusy(living.getUUID())) {
                living.noPhysics = false;
                living.setNoGravity(true);
            } else {
                living.noPhysics = false;
                living.setNoGravity(false);

                if (level.getGameTime() >= entry.getValue()) {
                    // Removed through the iterator before wake runs, so the WAKE.remove inside
                    // wake finds no entry and the map is not changed under the running iteration.
                    it.remove();
                    wake(living);
                }
            }
        }
    }

    /**
     * Only a Mob has AI to stop; any other living entity is only tagged.
     */
    private static void pause(LivingEntity living) {
        if (living instanceof Mob mob) {
            mob.setNoAi(true);
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
    }
}

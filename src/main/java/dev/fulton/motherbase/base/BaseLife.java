package dev.fulton.motherbase.base;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.Soldier;
import dev.fulton.motherbase.roster.TraderCall;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Moves the soldiers living on Mother Base along their {@link BaseMap}
 * routes. A mob that has left the base or is stuck in a wall is teleported
 * back to its spot. Soldiers away, in transport, on a Trader's call, asleep
 * or not on the base level are skipped.
 */
public final class BaseLife {
    /** Mobs handled per tick at most. */
    private static final int PER_TICK = 12;

    private BaseLife() {
    }

    /**
     * Each soldier gets a turn once per interval, and at most PER_TICK mobs are moved in one tick.
     * Any others whose turn falls in that tick wait a full interval.
     */
    public static void tick(MinecraftServer server) {
        if (!FultonConfig.get().motherBase.activities) {
            return;
        }
        ServerLevel home = MotherBase.level(server);
        if (home == null) {
            return;
        }
        int feet = Roster.discoverFeet(home, Roster.get(server));
        // Config values below 10, including zero and negatives, become 10, which also keeps the
        // floorMod divisor positive.
        int interval = Math.max(10, FultonConfig.get().motherBase.activityIntervalTicks);
        int budget = PER_TICK;
        // floorMod keeps the turn test in 0..interval-1 even when the id hash is negative.
        for (Soldier soldier : Roster.get(server).soldiers) {
            if (budget <= 0) {
                break;
            }
            if (!"base".equals(soldier.status) || soldier.transport
                    || TraderCall.onCall(soldier.id)) {
                continue;
            }
            // Stagger across the interval so the whole crew never moves at once.
            if (Math.floorMod(FultonMod.ticks + soldier.id.hashCode(), interval) != 0) {
                continue;
            }
            Entity entity = Roster.find(server, soldier.id);
            if (!(entity instanceof Mob mob) || !MotherBase.isHome(mob.level())
                    || !mob.isAlive() || TranqSleep.isAsleep(mob)) {
                continue;
            }
            // Only mobs that are actually handled use up the budget; soldiers that are skipped
            // cost nothing.
            budget--;
            double mx = mob.getX();
            double my = mob.getY();
            double mz = mob.getZ();
            // Reached the current waypoint: move on to the next one.
            BaseMap.advanceIfClose(soldier, mx, my, mz, feet);
            Vec3 spot = BaseMap.aim(soldier, feet, false);
            if (BaseMap.offTheBase(soldier, mx, my, mz, feet) || mob.isInWall()) {
                // Off the base or stuck in a wall: put the mob back on its waypoint.
                mob.teleportTo(spot.x, spot.y, spot.z);
                // Reset so the mob takes no fall damage from the fall it was in when it was moved.
                mob.fallDistance = 0.0;
                // Drops the old path so it does not pull the mob straight back off the spot.
                mob.getNavigation().stop();
                continue;
            }
            // A new path is set only after the last one ends, so the mob is not repathed on every
            // turn.
            if (!mob.getNavigation().isInProgress()) {
                // Walk toward the waypoint in short legs.
                Vec3 step = stepToward(mob, spot);
                mob.getNavigation().moveTo(step.x, step.y, step.z, 0.7D);
            }
        }
    }

    /** Aim at {@code spot}, but no more than 12 blocks away when it is farther than 14. */
    private static Vec3 stepToward(Mob mob, Vec3 spot) {
        double dx = spot.x - mob.getX();
        double dz = spot.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // At 30 blocks away the scale is 0.4, so the target is 12 blocks along the line, at the
        // spot's height. Between 12 and 14 blocks the mob walks straight to the spot.
        if (dist <= 14.0) {
            return spot;
        }
        double scale = 12.0 / dist;
        return new Vec3(mob.getX() + dx * scale, spot.y, mob.getZ() + dz * scale);
    }
}

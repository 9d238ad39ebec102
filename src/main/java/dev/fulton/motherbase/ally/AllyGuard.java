package dev.fulton.motherbase.ally;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.base.BaseMap;
import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.RosterData;
import dev.fulton.motherbase.roster.Soldier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Behaviour of extracted soldiers: downed soldiers recover over time, and deployed
 * soldiers fight beside and follow their owner.
 */
public final class AllyGuard {
    /** How long a downed soldier takes to recover, in ticks. */
    public static final int HEAL_TICKS = 6000;
    private static final int AGGRO_TICKS = 300;

    /** Tick of each soldier's last swing. */
    private static final Map<UUID, Integer> SWING = new HashMap<>();

    private AllyGuard() {
    }

    /** Whether the entity carries the tag of an extracted soldier. */
    public static boolean isExtracted(Entity entity) {
        // The tag is the only mark of an extracted soldier that is checked here.
        return entity != null && entity.entityTags().contains("fulton_soldier");
    }

    /** True while a soldier is still recovering. */
    public static boolean isRecovering(MinecraftServer server, Soldier soldier) {
        return secondsLeft(server, soldier) > 0;
    }

    /** Whole seconds until the soldier is healed, for the status and deploy refusals. */
    public static int secondsLeft(MinecraftServer server, Soldier soldier) {
        // Recovery entries are keyed by the soldier id as a string and hold an overworld game-time
        // deadline.
        Long until = Roster.get(server).recovery.get(soldier.id.toString());
        if (until == null) {
            return 0;
        }
        long gameTime = server.overworld().getGameTime();
        long remaining = until - gameTime;
        // Rounds up, so any partial second counts: 21 ticks left gives 2, 20 gives 1.
        return remaining <= 0L ? 0 : (int) ((remaining + 19L) / 20L);
    }

    /** Starts a soldier's recovery: health drops to one and heals over {@link #HEAL_TICKS}. */
    public static void beginRecovery(MinecraftServer server, Soldier soldier) {
        RosterData data = Roster.get(server);
        // The deadline uses overworld time, so it runs the same whichever dimension the body is
        // in.
        data.recovery.put(soldier.id.toString(), server.overworld().getGameTime() + HEAL_TICKS);
        soldier.health = 1F;
        data.setDirty();
    }

    /** Runs recovery for all soldiers and the combat and following of deployed ones. */
    public static void tick(MinecraftServer server) {
        long gameTime = server.overworld().getGameTime();
        // Targeting decisions run every 8th tick. Between them a deployed soldier only keeps
        // hitting a target already in reach.
        boolean fullPass = (FultonMod.ticks & 7) == 0;
        RosterData data = Roster.get(server);
        for (Soldier soldier : data.soldiers) {
            boolean recovering = data.recovery.containsKey(soldier.id.toString());
            boolean deployed = "deployed".equals(soldier.status);
            // Soldiers that are neither deployed nor recovering are only checked every 16 ticks.
            if (!recovering && !deployed && (FultonMod.ticks & 0x0F) != 0) {
                continue;
            }
            Entity outside = Roster.find(server, soldier.id);
            Mob boundMob = outside instanceof Mob m ? m : null;
            // Protection runs every tick for deployed soldiers, otherwise every 8th tick.
            if (boundMob != null && (fullPass || deployed)) {
                protect(boundMob);
            }
            // recover must stay first in this chain: it advances healing for every visited
            // soldier, deployed or not, before any other check can skip it.
            if (recover(server, data, soldier, outside, gameTime)
                    || !deployed
                    || boundMob == null
                    || !boundMob.isAlive()
                    || boundMob.isVehicle()
                    || TranqSleep.isAsleep(boundMob)
                    || BalloonLift.isBusy(soldier.id)) {
                continue;
            }
            // The max-health test keeps a mob whose maximum is one heart from being downed every
            // tick.
            if (boundMob.getHealth() <= 1F && boundMob.getMaxHealth() > 1F) {
                // A soldier down to one heart is taken out of the fight.
                downed(boundMob);
                continue;
            }
            // Transport soldiers are protected and heal, but never fight or follow.
            if (soldier.transport) {
                continue;
            }
            ServerPlayer owner = server.getPlayerList().getPlayer(soldier.owner);
            // Only acts when the owner is online, alive and in the soldier's level; otherwise the
            // soldier is left idle.
            if (owner != null && owner.level() == boundMob.level() && owner.isAlive()) {
                if (!fullPass) {
                    // Between decisions keep hitting a target that is already in reach.
                    LivingEntity active = boundMob.getTarget();
                    if (active != null && active.isAlive() && boundMob.distanceTo(active) <= reach(boundMob)) {
                        strike(boundMob, active);
                    }
                    continue;
                }
                LivingEntity enemy = enemy(boundMob, owner);
                if (enemy != null) {
                    // Creepers are never handed a target.
                    if (!(boundMob instanceof Creeper)) {
                        boundMob.setTarget(enemy);
                    }
                    // The soldier still looks at and closes on the enemy even when it is a
                    // creeper.
                    boundMob.getLookControl().setLookAt(enemy, 30F, 30F);
                    engage(boundMob, enemy);
                } else {
                    boundMob.setTarget(null);
                    // Dropping the swing record lets the next fight start with an immediate
                    // strike.
                    SWING.remove(boundMob.getUUID());
                    follow(boundMob, owner);
                }
            }
        }
    }

    /**
     * Handles an extracted soldier being brought down: it is kept alive at one heart and
     * either lifted out to its owner, moved back to Mother Base, or left recovering at base.
     */
    public static void downed(LivingEntity living) {
        // Runs only on the server side.
        if (!(living.level() instanceof ServerLevel level)) {
            return;
        }
        MinecraftServer server = level.getServer();
        Soldier soldier = Roster.findSoldier(server, living.getUUID());
        if (soldier == null || !isExtracted(living)) {
            return;
        }
        // Keep the soldier alive at one heart and cancel the death animation.
        living.setHealth(1F);
        living.deathTime = 0;
        // A soldier being lifted or in transit is only kept alive; nothing else changes.
        if (BalloonLift.isBusy(living.getUUID()) || "transit".equals(soldier.status)) {
            return;
        }
        if ("deployed".equals(soldier.status)) {
            ServerPlayer owner = server.getPlayerList().getPlayer(soldier.owner);
            // With the owner online the soldier is lifted out to them. Otherwise it is moved to
            // base directly.
            if (owner != null) {
                BalloonLift.evacuate(owner, living);
                return;
            }
            ServerLevel base = MotherBase.level(server);
            if (base == null) {
                return;
            }
            TranqSleep.wake(living);
            int floor = Roster.discoverFeet(base, Roster.get(server));
            Vec3 spot = BaseMap.spot(soldier, floor);
            Entity inBase = Roster.place(server, soldier, base, spot.x, spot.y, spot.z);
            soldier.status = "base";
            // The body placed at base starts its recovery at one heart.
            if (inBase instanceof LivingEntity baseLiving) {
                baseLiving.setHealth(1F);
                baseLiving.deathTime = 0;
            }
            beginRecovery(server, soldier);
            Roster.get(server).setDirty();
        } else if ("base".equals(soldier.status) && !isRecovering(server, soldier)) {
            beginRecovery(server, soldier);
        }
    }

    /** Advances a soldier's recovery; returns true while it is still recovering. */
    private static boolean recover(MinecraftServer server, RosterData data, Soldier soldier,
                                   Entity bodyOutside, long gameTime) {
        Long until = data.recovery.get(soldier.id.toString());
        if (until == null) {
            return false;
        }
        // Deadline reached: the entry is removed and the body restored to full health. It returns
        // false so the soldier can act this same tick.
        if (gameTime >= until) {
            data.recovery.remove(soldier.id.toString());
            float maximum = soldier.maxHealth;
            // A loaded body's max health overrides the stored value.
            if (bodyOutside instanceof LivingEntity loadedBody) {
                maximum = loadedBody.getMaxHealth();
                loadedBody.setHealth(maximum);
                loadedBody.clearFire();
            }
            soldier.health = maximum;
            soldier.maxHealth = maximum;
            data.setDirty();
            ServerPlayer owner = server.getPlayerList().getPlayer(soldier.owner);
            if (owner != null) {
                FultonMod.tell(owner, soldier.codename + " is ready to deploy.");
            }
            return false;
        }
        // Health climbs from one heart to full, measured against the stored deadline,
        // so entity unloading never changes the elapsed time.
        float progress = 1F - (until - gameTime) / (float) HEAL_TICKS;
        if (bodyOutside instanceof LivingEntity living) {
            // The clamp covers a deadline more than HEAL_TICKS away, which would make progress
            // negative.
            float current = Mth.lerp(Mth.clamp(progress, 0F, 1F), 1F, living.getMaxHealth());
            living.setHealth(Math.max(1F, current));
            soldier.health = living.getHealth();
            if (living instanceof Mob body) {
                // A recovering body never keeps a target.
                body.setTarget(null);
            }
        }
        return true;
    }

    private static void protect(Mob mob) {
        if (mob instanceof AbstractPiglin piglin) {
            piglin.setImmuneToZombification(true);
        }
        if (mob instanceof Hoglin hoglin) {
            hoglin.setImmuneToZombification(true);
        }
        if (mob.level() instanceof ServerLevel level) {
            // Soldiers do not burn in daylight under open sky.
            boolean sunlit = level.getOverworldClockTime() % 24000L < 12000L;
            // Fire from lava, or under cover, is left burning.
            if (sunlit && mob.isOnFire() && !mob.isInLava() && level.canSeeSky(mob.blockPosition())) {
                mob.clearFire();
            }
        }
    }

    /**
     * Picks the nearest foe for the soldier beside {@code owner}: whatever recently hurt
     * the owner, was hurt by the owner, or hurt the soldier, and any monster or mob
     * targeting the owner or the soldier within 16 blocks of the owner.
     */
    private static LivingEntity enemy(Mob self, ServerPlayer owner) {
        LivingEntity chosen = null;
        double bestDistance = Double.MAX_VALUE;

        if (recent(owner, owner.getLastHurtByMobTimestamp())) {
            chosen = consider(self, owner, owner.getLastHurtByMob(), chosen, bestDistance);
            // Each step keeps bestDistance as the squared distance to the current pick, so later
            // candidates compare against it.
            bestDistance = chosen == null ? Double.MAX_VALUE : self.distanceToSqr(chosen);
        }
        if (recent(owner, owner.getLastHurtMobTimestamp())) {
            LivingEntity better = consider(self, owner, owner.getLastHurtMob(), chosen, bestDistance);
            if (better != chosen) {
                chosen = better;
                bestDistance = self.distanceToSqr(chosen);
            }
        }
        if (recent(self, self.getLastHurtByMobTimestamp())) {
            LivingEntity better = consider(self, owner, self.getLastHurtByMob(), chosen, bestDistance);
            if (better != chosen) {
                chosen = better;
                bestDistance = self.distanceToSqr(chosen);
            }
        }

        // Searches 16 blocks out on every side of the owner's bounding box.
        AABB area = owner.getBoundingBox().inflate(16D);
        List<Mob> nearby = owner.level().getEntitiesOfClass(
                Mob.class, area, mob -> mob != self && mob.isAlive());
        for (Mob mob : nearby) {
            // Monsters always qualify. Other mobs qualify only while targeting the owner or this
            // soldier.
            boolean monster = mob.getType().getCategory() == MobCategory.MONSTER;
            boolean engaged = mob.getTarget() == owner || mob.getTarget() == self;
            if (!monster && !engaged) {
                continue;
            }
            LivingEntity better = consider(self, owner, mob, chosen, bestDistance);
            if (better != chosen && better != null) {
                chosen = better;
                bestDistance = self.distanceToSqr(chosen);
            }
        }
        return chosen;
    }

    private static LivingEntity consider(Mob self, ServerPlayer owner, LivingEntity candidate,
                                        LivingEntity best, double bestDistance) {
        if (candidate == null || candidate == self || !candidate.isAlive() || candidate.isRemoved()) {
            return best;
        }
        // Never the owner, a teammate, or another extracted soldier.
        if (candidate.getUUID().equals(owner.getUUID())
                || self.isAlliedTo(candidate)
                || isExtracted(candidate)) {
            return best;
        }
        double distance = self.distanceToSqr(candidate);
        // Strictly closer only, so on a tie the candidate seen first keeps the pick.
        return distance < bestDistance ? candidate : best;
    }

    private static boolean recent(LivingEntity livingEntity, int hurtTimestamp) {
        // A timestamp of 0 means never hurt. Otherwise it counts as recent for 300 ticks of that
        // entity's own tick count.
        return hurtTimestamp > 0 && livingEntity.tickCount - hurtTimestamp < AGGRO_TICKS;
    }

    private static double reach(Mob mob) {
        // Width plus 1.15, at least 1.8: width 0.6 gives 1.8, width 1.4 gives 2.55.
        return Math.max(1.8D, mob.getBbWidth() + 1.15D);
    }

    /** Strikes when in reach; approaches otherwise. */
    private static void engage(Mob self, LivingEntity enemy) {
        if (self.distanceTo(enemy) <= reach(self)) {
            self.getNavigation().stop();
            strike(self, enemy);
        } else {
            step(self, enemy.getX(), enemy.getY(), enemy.getZ(), 1.25D);
        }
    }

    private static void strike(Mob self, LivingEntity enemy) {
        // The -100 default lets a soldier's first swing happen at once.
        int lastSwing = SWING.getOrDefault(self.getUUID(), -100);
        // At most one swing every 10 ticks per soldier.
        if (FultonMod.ticks - lastSwing < 10) {
            return;
        }
        SWING.put(self.getUUID(), FultonMod.ticks);
        if (self.level() instanceof ServerLevel level) {
            AttributeInstance attack = self.getAttribute(Attributes.ATTACK_DAMAGE);
            // Mobs with an attack attribute use their own melee; otherwise, or if that
            // fails, deal at least 3 damage directly.
            boolean performed = attack != null && self.doHurtTarget(level, enemy);
            if (!performed) {
                float damage = 3F;
                // Direct damage is the attack value when that exceeds 3, otherwise 3.
                if (attack != null && attack.getValue() > damage) {
                    damage = (float) attack.getValue();
                }
                enemy.hurtServer(level, level.damageSources().mobAttack(self), damage);
            }
        }
        self.swingForAttack(InteractionHand.MAIN_HAND);
    }

    /**
     * Follows the owner: walks toward them beyond 3.2 blocks and teleports just behind
     * them beyond 40 blocks.
     */
    private static void follow(Mob self, ServerPlayer owner) {
        double distance = self.distanceTo(owner);
        // Only X and Z of the look vector matter: the soldier lands 1.6 blocks behind the owner at
        // the owner's height.
        if (distance > 40D) {
            Vec3 look = owner.getLookAngle();
            Vec3 behind = owner.position().subtract(look.scale(1.6D));
            self.teleportTo(behind.x, owner.getY(), behind.z);
            self.fallDistance = 0F;
            self.getNavigation().stop();
            return;
        }
        if (distance > 3.2D) {
            step(self, owner.getX(), owner.getY(), owner.getZ(), 1.15D);
        }
    }

    /**
     * Walks toward a point. The navigator is tried first; if it finds no path the mob is
     * pushed directly toward the point, vertically too for flyers.
     */
    private static void step(Mob mob, double x, double y, double z, double walkSpeed) {
        boolean flying = flies(mob);
        // Ground mobs path at their own height; only flyers aim for the target's Y.
        double altitude = flying ? y : mob.getY();
        if (mob.getNavigation().moveTo(x, altitude, z, walkSpeed)) {
            return;
        }
        double lift = flying ? y - mob.getY() : 0D;
        Vec3 toward = new Vec3(x - mob.getX(), lift, z - mob.getZ());
        // Stops within 0.2 blocks (0.04 squared) so the push never normalises a near-zero vector.
        if (toward.lengthSqr() < 0.04D) {
            return;
        }
        // The fallback push is 0.18 blocks per tick.
        Vec3 direction = toward.normalize().scale(0.18D);
        // A ground creature keeps whatever vertical velocity gravity has given it.
        double vy = flying ? direction.y : mob.getDeltaMovement().y;
        mob.setDeltaMovement(direction.x, vy, direction.z);
    }

    private static boolean flies(Mob mob) {
        String type = EntityType.getKey(mob.getType()).toString();
        // Strips the namespace, so these names match in any namespace. A key without a colon is
        // used whole.
        String name = type.substring(type.indexOf(':') + 1);
        return BaseMap.isFlying(type)
                || name.equals("ghast")
                || name.equals("blaze")
                || name.equals("wither")
                || name.equals("ender_dragon")
                || name.equals("breeze");
    }
}

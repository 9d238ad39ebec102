/*
 * Runs Fulton balloon lifts as server-side jobs. extract, evacuate and recallSoldiers mark the
 * mob's roster entry as in transit and queue an extraction job. deploy places a base soldier high
 * above a target spot and queues a descent. recruit sends a sleeping mob to Mother Base at once,
 * with no job at all. tick must be called every server tick: it moves queued jobs into the active
 * list up to the configured limit, then steps each active job through its phases. The static
 * ACTIVE and QUEUE lists are the shared state that isBusy reads so that one mob never carries two
 * jobs.
 */
package dev.fulton.motherbase.extract;

import com.mojang.math.Transformation;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.ally.AllyGuard;
import dev.fulton.motherbase.base.BaseBuilder;
import dev.fulton.motherbase.base.BaseMap;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.RosterData;
import dev.fulton.motherbase.roster.Soldier;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Fulton balloon lifts. Each lift is a queued job that inflates a balloon rig built from item
 * displays, simulates its main rope as a verlet chain and carries the mob to Mother Base
 * (extraction) or down from the sky to the ground (deployment).
 */
public final class BalloonLift {
    /**
     * Jobs that are simulated on every tick. tick removes a job once step reports that it has
     * finished.
     */
    private static final List<Job> ACTIVE = new ArrayList<>();
    /**
     * Jobs waiting for a free active slot, served first in first out. Deferred jobs are pushed
     * back onto the front, so they keep their place ahead of newer jobs.
     */
    private static final ArrayDeque<Job> QUEUE = new ArrayDeque<>();
    /**
     * The owner recorded on a soldier when extract runs with a null player. This gives the roster
     * owner comparisons a non-null id to check against.
     */
    public static final UUID TEST_OWNER = new UUID(0L, 7L);

    /** Shroud lines spread evenly around the balloon rim down to the knot. */
    private static final int SHROUDS = 12;

    /**
     * Never instantiated; all lift state is static.
     */
    private BalloonLift() {}

    /** Recruit a sleeping mob straight to Mother Base without a balloon flight. */
    public static boolean recruit(ServerPlayer player, LivingEntity entity) {
        // Players can never be recruited. A missing player or entity returns false without sending
        // any message.
        if (player == null || entity instanceof Player || entity == null) return false;
        if (!TranqSleep.isAsleep(entity)) {
            FultonMod.tell(player, "They're awake. Tranquilize them first.");
            return false;
        }
        if (entity.entityTags().contains("fulton_dummy")) {
            FultonMod.tell(player, "Training dummies stay on the yard.");
            return false;
        }
        MinecraftServer server = player.level().getServer();
        if (server == null) return false;
        // The registry key string is the form the config lists hold. An empty whitelist allows
        // every type, and the blacklist refuses a type even when it is whitelisted.
        String typeId = EntityType.getKey(entity.getType()).toString();
        FultonConfig config = FultonConfig.get();
        if (!config.whitelist.isEmpty() && !config.whitelist.contains(typeId)) {
            FultonMod.tell(player, "That mob is not on the Fulton whitelist.");
            return false;
        }
        if (config.blacklist.contains(typeId)) {
            FultonMod.tell(player, "That mob cannot be extracted.");
            return false;
        }
        UUID ownerId = player.getUUID();
        RosterData data = Roster.get(server);
        // An existing roster entry is reused only when it belongs to this player and is not
        // already at base. Otherwise the call is refused before anything changes.
        Soldier existing = data.byId(entity.getUUID());
        if (existing != null && !existing.owner.equals(ownerId)) {
            FultonMod.tell(player, "That soldier already serves another commander.");
            return false;
        }
        if (existing != null && "base".equals(existing.status)) {
            FultonMod.tell(player, existing.codename + " is already at Mother Base.");
            return false;
        }
        // A mob with a queued or active job is refused, because the job and this instant move
        // would both try to control the same entity.
        if (isBusy(entity.getUUID())) {
            FultonMod.tell(player, "A balloon is already on that mob.");
            return false;
        }
        // A fresh soldier is added to the roster right away, so the Roster calls below can see it.
        // Each failure path below removes it again; an existing soldier keeps its entry.
        boolean fresh = existing == null;
        Soldier soldier = existing == null ? new Soldier() : existing;
        if (fresh) {
            soldier.id = entity.getUUID();
            soldier.owner = ownerId;
            soldier.codename = data.nextCodename();
            soldier.originalName = entity.getCustomName() == null ? "" : entity.getCustomName().getString();
            soldier.category = Roster.categoryOf(entity.getType());
            soldier.icon = Roster.iconOf(entity.getType());
            data.soldiers.add(soldier);
        }
        // Sleep is cleared before the base check, so a failure after this point leaves the mob
        // awake.
        TranqSleep.clearSleep(entity);
        ServerLevel base = MotherBase.level(server);
        if (base == null) {
            if (fresh) data.soldiers.remove(soldier);
            FultonMod.tell(player, "Mother Base is not loaded yet.");
            return false;
        }
        Roster.decorate(server, soldier, entity);
        Roster.snapshot(soldier, entity);
        BaseBuilder.start(server);
        int floor = Roster.discoverFeet(base, data);
        // The soldier's spot at Mother Base is derived from the soldier and the floor height found
        // there.
        Vec3 anchor = BaseMap.spot(soldier, floor);
        // The live mob is moved first. If it is removed or cannot be placed, a new entity is
        // spawned from the soldier record and decorated and snapshotted the same way.
        Entity living = entity.isRemoved() ? null : Roster.place(server, soldier, base, anchor.x, anchor.y, anchor.z);
        if (living == null) {
            living = Roster.spawn(base, soldier, anchor.x, anchor.y, anchor.z);
            if (living != null) {
                Roster.decorate(server, soldier, living);
                Roster.snapshot(soldier, living);
            }
        }
        // Neither route produced an entity. A fresh entry is dropped again, and an existing
        // soldier keeps its previous status.
        if (living == null) {
            if (fresh) data.soldiers.remove(soldier);
            FultonMod.tell(player, soldier.codename + " could not reach Mother Base.");
            return false;
        }
        // The status and dimension are only changed once an entity is standing at base.
        soldier.status = "base";
        soldier.dimension = MotherBase.DIMENSION.identifier().toString();
        data.setDirty();
        Roster.enforceCap(server, soldier.id);
        FultonMod.tell(player, soldier.codename + " is aboard.");
        return true;
    }

    /**
     * Medical evacuation: drops the mob to 1 health, sedates it if it is awake and lifts it home.
     * If the lift cannot start, its health is put back and a mob sedated here is woken again.
     */
    public static boolean evacuate(ServerPlayer player, LivingEntity target) {
        // The busy check comes before the health change, so a mob that is already being lifted is
        // left untouched.
        if (player == null || target == null || !target.isAlive() || isBusy(target.getUUID())) return false;
        // The original health is kept so it can be restored if the lift cannot start.
        float health = target.getHealth();
        target.setHealth(1.0F);
        target.deathTime = 0;
        // Records whether the mob was asleep beforehand. On failure, only a mob sedated here is
        // woken again.
        boolean already = TranqSleep.isAsleep(target);
        if (!already) TranqSleep.hit(target, Vec3.ZERO);
        // Both allowAwake and evacuation are passed as true: extract skips the asleep check, marks
        // the job medical and does not wake the mob.
        boolean lifted = extract(player, target, true, true);
        if (!lifted) target.setHealth(health);
        if (!lifted && !already) TranqSleep.wake(target);
        return lifted;
    }

    /**
     * The public entry point requires the mob to be tranquilized first.
     */
    public static boolean extract(ServerPlayer player, LivingEntity entity) {
        return extract(player, entity, false);
    }

    /**
     * The awake-allowed form that recallSoldiers uses to pull back soldiers that are standing in
     * the field.
     */
    private static boolean extract(ServerPlayer player, LivingEntity entity, boolean allowAwake) {
        return extract(player, entity, allowAwake, false);
    }

    private static boolean extract(ServerPlayer player, LivingEntity entity, boolean allowAwake, boolean evacuation) {
        // Players and dead or removed entities are refused silently.
        if (entity instanceof Player || !entity.isAlive() || entity.isRemoved()) return false;
        if (!allowAwake && !TranqSleep.isAsleep(entity)) {
            FultonMod.tell(player, "They're awake. Tranquilize them first.");
            return false;
        }
        if (entity.entityTags().contains("fulton_dummy")) {
            FultonMod.tell(player, "Training dummies stay on the yard.");
            return false;
        }
        MinecraftServer server = entity.level().getServer();
        // A ServerLevel is needed here for the sound call and for the dimension key the job
        // stores.
        if (server == null || !(entity.level() instanceof ServerLevel)) return false;
        String typeId = EntityType.getKey(entity.getType()).toString();
        FultonConfig config = FultonConfig.get();
        if (!config.whitelist.isEmpty() && !config.whitelist.contains(typeId)) {
            FultonMod.tell(player, "That mob is not on the Fulton whitelist.");
            return false;
        }
        if (config.blacklist.contains(typeId)) {
            FultonMod.tell(player, "That mob cannot be extracted.");
            return false;
        }
        if (isBusy(entity.getUUID())) {
            FultonMod.tell(player, "A balloon is already on that mob.");
            return false;
        }
        // Without a player the soldier is filed under the test owner.
        UUID actualOwner = player == null ? TEST_OWNER : player.getUUID();
        RosterData data = Roster.get(server);
        Soldier existing = data.byId(entity.getUUID());
        // The same ownership rule as recruit, checked against the actual owner, which may be
        // TEST_OWNER.
        if (existing != null && !existing.owner.equals(actualOwner)) {
            FultonMod.tell(player, "That soldier already serves another commander.");
            return false;
        }
        // The "already at base" refusal needs both the base status and the mob being in the home
        // level. A base-status soldier found elsewhere can be lifted again.
        if (existing != null && "base".equals(existing.status) && MotherBase.isHome(entity.level())) {
            FultonMod.tell(player, existing.codename + " is already at Mother Base.");
            return false;
        }
        boolean fresh = existing == null;
        Soldier soldier = existing == null ? new Soldier() : existing;
        if (fresh) {
            soldier.id = entity.getUUID();
            soldier.owner = actualOwner;
            soldier.codename = data.nextCodename();
            soldier.originalName = entity.getCustomName() == null ? "" : entity.getCustomName().getString();
            soldier.category = Roster.categoryOf(entity.getType());
            soldier.icon = Roster.iconOf(entity.getType());
            data.soldiers.add(soldier);
        }
        // "transit" lasts until finishExtract sets "base", or until abort resets the status or
        // drops the entry.
        soldier.status = "transit";
        Roster.decorate(server, soldier, entity);
        Roster.snapshot(soldier, entity);
        data.setDirty();
        Job job = new Job();
        job.mode = Mode.EXTRACT;
        job.entityId = entity.getUUID();
        job.dimension = entity.level().dimension();
        // startY and groundY both start at the current height. The extraction ends once the mob
        // climbs extractionHeight above startY.
        job.startY = entity.getY();
        job.groundY = entity.getY();
        job.fresh = fresh;
        // startHealth lets step notice damage taken while the balloon inflates. wasInvulnerable is
        // restored whenever the hold ends.
        job.startHealth = entity.getHealth();
        job.wasInvulnerable = entity.isPermanentlyInvulnerable();
        // The job is queued before medical is set. It is the same object, so the flag is in place
        // before tick first reads it.
        enqueue(job);
        job.medical = evacuation;
        // A recall wakes the mob, while an evacuee stays sedated for the flight.
        if (allowAwake && !evacuation) TranqSleep.wake(entity);
        // The mob is held at once, so it cannot wander or fall while the job waits in the queue.
        hold(entity, true);
        play((ServerLevel) entity.level(), entity.getX(), entity.getY(), entity.getZ(), config.sounds.deploy);
        FultonMod.tell(player, evacuation
                ? soldier.codename + " is at 1 health. Fulton home."
                : "Fulton away, " + soldier.codename + ".");
        return true;
    }

    public static void deploy(ServerPlayer player, Soldier soldier, ServerLevel level, double x, double y, double z) {
        // A missing soldier, or one that already has a job, is ignored without any message.
        if (soldier == null || isBusy(soldier.id)) return;
        FultonConfig config = FultonConfig.get();
        // The soldier is placed extractionHeight above the target and descends to y. With a height
        // of 40 and y = 64, it appears at 104 and is released at 64.
        double ground = y + config.extractionHeight;
        MinecraftServer server = level.getServer();
        Entity living = Roster.place(server, soldier, level, x, ground, z);
        // If placing fails, the roster status is left unchanged and nothing is queued.
        if (living == null) {
            FultonMod.tell(player, soldier.codename + " could not be deployed.");
            return;
        }
        soldier.status = "transit";
        Roster.get(server).setDirty();
        Job job = new Job();
        job.mode = Mode.DEPLOY;
        job.entityId = soldier.id;
        job.dimension = level.dimension();
        job.startY = ground;
        job.groundY = y;
        // With fresh false, abort never drops a deploying soldier; a failed deployment puts its
        // status back to "base".
        job.fresh = false;
        job.wasInvulnerable = living.isPermanentlyInvulnerable();
        // Only living entities record startHealth. The damage check in step applies only to
        // extractions, so deployments do not rely on it.
        if (living instanceof LivingEntity mob) job.startHealth = mob.getHealth();
        enqueue(job);
        hold(living, true);
        play(level, x, ground, z, config.sounds.deploy);
    }

    /**
     * Launches an extraction for each of the player's soldiers whose status is "deployed" and
     * whose entity is found alive and idle. Returns how many lifts started.
     */
    public static int recallSoldiers(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        int launched = 0;
        for (Soldier soldier : Roster.get(server).soldiers) {
            if (!soldier.owner.equals(player.getUUID()) || !"deployed".equals(soldier.status)) continue;
            Entity entity = Roster.find(server, soldier.id);
            if (entity instanceof LivingEntity living && living.isAlive() && !isBusy(soldier.id)) {
                // Uses the awake-allowed form, so recalled soldiers need no sedation first.
                if (extract(player, living, true)) launched++;
            }
        }
        return launched;
    }

    /**
     * A linear scan of both lists. A mob counts as busy from enqueue until its job finishes or
     * aborts.
     */
    public static boolean isBusy(UUID id) {
        for (Job job : ACTIVE) if (job.entityId.equals(id)) return true;
        for (Job job : QUEUE) if (job.entityId.equals(id)) return true;
        return false;
    }

    public static void tick(MinecraftServer server) {
        // At least one lift always runs, even if the config gives zero or a negative number.
        int limit = Math.max(1, FultonConfig.get().maxSimultaneous);
        List<Job> deferred = new ArrayList<>();
        while (ACTIVE.size() < limit && !QUEUE.isEmpty()) {
            Job job = QUEUE.poll();
            // The job's dimension is not loaded, so the lift cannot run and is aborted.
            if (server.getLevel(job.dimension) == null) {
                abort(server, job, "lost");
                continue;
            }
            Entity entity = Roster.find(server, job.entityId);
            // A mob that cannot be found, or is dead, is retried on later ticks. Misses 1 to 19
            // defer the job; the 20th failed lookup aborts it.
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                if (++job.misses < 20) deferred.add(job);
                else abort(server, job, "lost");
                continue;
            }
            // begin re-checks the mob and may abort. In that case the job is dropped rather than
            // activated.
            if (begin(server, job)) ACTIVE.add(job);
        }
        // Walking the list backwards with addFirst puts deferred jobs back at the head in their
        // original order.
        for (int i = deferred.size() - 1; i >= 0; i--) QUEUE.addFirst(deferred.get(i));
        // Each active job steps once. The iterator's own remove drops finished jobs while the list
        // is being walked.
        Iterator<Job> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            if (step(server, iterator.next())) iterator.remove();
        }
    }

    private static void enqueue(Job job) { QUEUE.add(job); }

    /**
     * Re-checks the mob and level, builds the display rig around the mob, and starts the INFLATE
     * phase at age 0.
     */
    private static boolean begin(MinecraftServer server, Job job) {
        Entity entity = Roster.find(server, job.entityId);
        ServerLevel level = server.getLevel(job.dimension);
        if (!(entity instanceof LivingEntity living) || !living.isAlive() || level == null) {
            abort(server, job, "lost");
            return false;
        }
        bootRig(level, job, living);
        job.phase = Phase.INFLATE;
        job.age = 0;
        hold(living, true);
        play(level, living.getX(), living.getY(), living.getZ(), FultonConfig.get().sounds.inflate);
        return true;
    }

    private static boolean step(MinecraftServer server, Job job) {
        FultonConfig config = FultonConfig.get();
        Entity entity = Roster.find(server, job.entityId);
        ServerLevel level = server.getLevel(job.dimension);
        if (!(entity instanceof LivingEntity living) || !living.isAlive() || level == null) {
            // A soldier lost after its release was already set down; only the balloon goes.
            if (job.phase == Phase.RELEASE) discardDisplay(server, job);
            else abort(server, job, "lost");
            return true;
        }
        // age counts ticks within the current phase and is reset to 0 at each phase change.
        job.age++;
        // A balloon is shot down only on a non-medical extraction that is still inflating, with
        // the config option on. The 0.05 margin ignores tiny float drift: starting at 20 health,
        // 19.9 counts as damage because 19.95 is below 20.
        if (job.phase == Phase.INFLATE && job.mode == Mode.EXTRACT && !job.medical && config.failIfDamagedBeforeLiftoff
                && living.getHealth() + 0.05F < job.startHealth) {
            pop(level, living);
            FultonMod.tell(owner(server, job), "The balloon was shot down before liftoff.");
            abort(server, job, "damaged");
            return true;
        }
        // Deployments inflate for half as long, but at least 8 ticks. With inflateTicks 40 the
        // times are 40 and 20; with 10 they are 10 and 8.
        int inflate = job.mode == Mode.EXTRACT ? config.inflateTicks : Math.max(8, config.inflateTicks / 2);
        if (job.phase == Phase.INFLATE && job.age >= inflate) {
            job.phase = Phase.MOVE;
            job.age = 0;
            play(level, living.getX(), living.getY(), living.getZ(), config.sounds.ascend);
        }
        // simulate runs after the phase switch, so the mob already moves on the first MOVE tick.
        simulate(server, job, living, level, config);
        if (job.phase == Phase.MOVE && job.mode == Mode.EXTRACT && living.getY() >= job.startY + config.extractionHeight) {
            finishExtract(server, job, living);
            return true;
        }
        // simulate clamps a descending mob at groundY, so this 0.05 margin is always reached. The
        // mob is freed here, while the balloon lingers in RELEASE.
        if (job.phase == Phase.MOVE && job.mode == Mode.DEPLOY && living.getY() <= job.groundY + 0.05D) {
            release(server, job, living, level);
            job.phase = Phase.RELEASE;
            job.age = 0;
        }
        // Age is reset at release and counts up from 1, so the loose balloon shrinks and rises for
        // 25 more steps before its displays are removed.
        if (job.phase == Phase.RELEASE && job.age > 24) {
            discardDisplay(server, job);
            return true;
        }
        // Trail particles appear on every fourth tick of the current phase, at the balloon and at
        // the mob's upper body.
        if (config.particles && job.age % 4 == 0) {
            level.sendParticles(ParticleTypes.CLOUD, job.bx, job.by + 0.2D, job.bz, 3, 0.2D, 0.1D, 0.2D, 0.01D);
            level.sendParticles(ParticleTypes.END_ROD, living.getX(), living.getY() + living.getBbHeight() * 0.9D, living.getZ(), 1, 0.05D, 0.15D, 0.05D, 0.0D);
        }
        return false;
    }

    private static void finishExtract(MinecraftServer server, Job job, LivingEntity living) {
        RosterData data = Roster.get(server);
        Soldier soldier = data.byId(job.entityId);
        ServerLevel base = MotherBase.level(server);
        // Without a soldier entry or a loaded base, the lift is aborted rather than left in
        // transit.
        if (soldier == null || base == null) {
            abort(server, job, "no base");
            return;
        }
        BaseBuilder.start(server);
        int floor = Roster.discoverFeet(base, data);
        Vec3 anchor = BaseMap.spot(soldier, floor);
        // The hold, invulnerability and sleep of the lifted entity are undone before it is placed,
        // so it does not arrive at base still frozen.
        living.setPermanentlyInvulnerable(job.wasInvulnerable);
        hold(living, false);
        TranqSleep.wake(living);
        // From here on, the result of Roster.place is what gets woken, healed and snapshotted, not
        // the lifted entity.
        Entity baseMob = Roster.place(server, soldier, base, anchor.x, anchor.y, anchor.z);
        if (baseMob == null) {
            FultonMod.tell(owner(server, job), soldier.codename + " could not reach Mother Base.");
            abort(server, job, "no base");
            return;
        }
        soldier.status = "base";
        soldier.dimension = MotherBase.DIMENSION.identifier().toString();
        if (baseMob instanceof LivingEntity placed) {
            TranqSleep.wake(placed);
            // A medical evacuee arrives at 1 health, and its recovery is started through
            // AllyGuard.
            if (job.medical) {
                placed.setHealth(1.0F);
                placed.deathTime = 0;
                AllyGuard.beginRecovery(server, soldier);
            }
        }
        Roster.snapshot(soldier, baseMob);
        data.setDirty();
        // The pop plays in the lifted entity's level if that is a server level; otherwise it plays
        // at the base.
        pop(living.level() instanceof ServerLevel level ? level : base, living);
        discardDisplay(server, job);
        Roster.enforceCap(server, soldier.id);
        ServerPlayer player = owner(server, job);
        if (player != null) FultonMod.tell(player, job.medical
                ? soldier.codename + " is in the infirmary for 5 minutes."
                : soldier.codename + " reached Mother Base.");
        play(base, anchor.x, anchor.y, anchor.z, FultonConfig.get().sounds.extract);
    }

    private static void release(MinecraftServer server, Job job, LivingEntity living, ServerLevel level) {
        // The mob is snapped to the exact ground height with its fall distance cleared, so the
        // descent cannot cause fall damage.
        living.setPos(living.getX(), job.groundY, living.getZ());
        living.setPermanentlyInvulnerable(job.wasInvulnerable);
        living.fallDistance = 0.0F;
        hold(living, false);
        Soldier soldier = Roster.findSoldier(server, job.entityId);
        if (soldier != null) {
            // A landed soldier counts as deployed and is snapshotted where it stands.
            soldier.status = "deployed";
            Roster.snapshot(soldier, living);
            Roster.get(server).setDirty();
        }
        play(level, living.getX(), living.getY(), living.getZ(), FultonConfig.get().sounds.land);
        if (FultonConfig.get().particles) {
            level.sendParticles(ParticleTypes.POOF, living.getX(), living.getY() + 0.2D, living.getZ(), 8, 0.3D, 0.1D, 0.3D, 0.02D);
        }
    }

    private static void abort(MinecraftServer server, Job job, String reason) {
        // The entity is restored only if it can still be found. The displays and the roster entry
        // are handled either way.
        Entity entity = Roster.find(server, job.entityId);
        if (entity != null) {
            entity.setPermanentlyInvulnerable(job.wasInvulnerable);
            hold(entity, false);
        }
        discardDisplay(server, job);
        RosterData data = Roster.get(server);
        Soldier soldier = data.byId(job.entityId);
        // With no roster entry there is nothing more to undo, and the roster is not marked dirty.
        if (soldier == null) return;
        if (job.fresh) {
            // A fresh recruit was added to the roster when the lift started: restore the mob's
            // original name and drop the roster entry again.
            if (entity != null && !soldier.originalName.isEmpty()) entity.setCustomName(Component.literal(soldier.originalName));
            else if (entity != null) entity.setCustomName(null);
            data.soldiers.remove(soldier);
        } else if (job.mode == Mode.EXTRACT) {
            soldier.status = "deployed";
        } else {
            // A failed deployment keeps the soldier on the base roster.
            soldier.status = "base";
        }
        data.setDirty();
        FultonMod.LOG.info("Fulton {} aborted ({})", job.entityId, reason);
    }

    /**
     * Sets or clears the lift hold: no gravity, no fall distance, a dismount, no AI and no target.
     * The lifted flag is set only on a mob that is also tranq-asleep. Lifts hold with true;
     * finishExtract, release and abort clear it with false.
     */
    private static void hold(Entity entity, boolean hold) {
        entity.setNoGravity(hold);
        entity.fallDistance = 0.0F;
        if (hold) entity.stopRiding();
        if (entity instanceof Mob mob) {
            mob.setNoAi(hold);
            if (hold) mob.setTarget(null);
        }
        if (entity instanceof AsleepAccess access) {
            access.fulton$setLifted(hold && access.fulton$isTranqAsleep());
        }
    }

    /**
     * Worked example for a 0.6 by 1.8 body: carried is 0.9, envelope is 1.08 and balloonScale is
     * about 1.27. mainRest is 1.71, above the tall-mob floor of 1.44. ropeCount is round(3.8) + 1
     * = 5, within the range 5 to 8.
     */
    private static void measure(Job job, LivingEntity mob) {
        float carried = Math.max(mob.getBbWidth(), mob.getBbHeight() * 0.5F);
        // Balloon size follows the body, clamped to a sane range.
        job.envelope = Mth.clamp(carried * 1.20F, 0.85F, 5.50F);
        job.balloonScale = job.envelope / 0.85F;
        // Main line length scales with the envelope, clamped.
        job.mainRest = Mth.clamp(0.9F + job.envelope * 0.75F, 1.4F, 5.0F);
        // Keep the balloon above tall mobs.
        job.mainRest = Math.max(job.mainRest, mob.getBbHeight() * 0.55F + 0.45F);
        job.ropeCount = Mth.clamp(Math.round(job.mainRest / 0.45F) + 1, 5, 8);
    }

    private static void bootRig(ServerLevel level, Job job, LivingEntity mob) {
        measure(job, mob);
        double[] harness = harness(mob);
        // A deployment balloon spawns at full size. An extraction balloon spawns at 18 percent,
        // matching simulate's 0.18 + inflate * 0.82 at zero inflation.
        double spawnScale = job.balloonScale * (job.mode == Mode.DEPLOY ? 1.0D : 0.18D);
        double fabricRadius = spawnScale * 0.425D;
        // The knot sits 0.42 radii below the balloon centre, and the shrouds run shroudDrop
        // further down to where the main line begins.
        double knotDrop = fabricRadius * 0.42D;
        double shroudLength = shroudDrop(fabricRadius);
        // A deployment starts with the balloon fully formed above the mob; an extraction starts
        // small just above the harness and grows while inflating.
        job.bx = mob.getX();
        // The full height stacks the harness, the main line, the shroud drop and the knot drop.
        double fullY = harness[1] + (job.mainRest + shroudLength + knotDrop);
        job.by = job.mode == Mode.DEPLOY ? fullY : harness[1] + 0.6D;
        job.bz = mob.getZ();
        // The low ten bits of the UUID divided by 80 give a phase between 0 and about 12.8.
        // Different mobs sway out of step, and each mob sways the same way for its whole flight.
        job.windPhase = (mob.getUUID().getLeastSignificantBits() & 1023L) / 80.0D;
        int count = job.ropeCount;
        job.rx = new double[count];
        job.ry = new double[count];
        job.rz = new double[count];
        job.px = new double[count];
        job.py = new double[count];
        job.pz = new double[count];
        // mainTop is the top end of the main line, directly below the knot.
        double mainTop = job.by - knotDrop - shroudLength;
        for (int i = 0; i < count; i++) {
            // Rope points start on a straight line from the harness up to the knot.
            double t = count == 1 ? 0.0D : (double) i / (count - 1);
            // Current and previous positions start equal, so the verlet rope begins with zero
            // velocity.
            job.rx[i] = job.px[i] = harness[0] + (job.bx - harness[0]) * t;
            job.ry[i] = job.py[i] = harness[1] + (mainTop - harness[1]) * t;
            job.rz[i] = job.pz[i] = harness[2] + (job.bz - harness[2]) * t;
        }
        // spawnMark may return null. The job then keeps null slots, which live and simulate skip
        // over.
        Display.ItemDisplay balloon = spawnMark(level, ModItems.balloon, job.bx, job.by, job.bz);
        if (balloon != null) {
            job.balloonEntity = balloon;
            job.displayId = balloon.getUUID();
            pose(balloon, balloonTransform(job, (float) spawnScale));
        }
        // One rope display for each segment between consecutive rope points, so count - 1
        // displays.
        int mainSegments = Math.max(0, count - 1);
        job.ropeEntities = new Entity[mainSegments];
        job.ropeIds = new UUID[mainSegments];
        for (int i = 0; i < mainSegments; i++) {
            Display.ItemDisplay seg = spawnMark(level, ModItems.rope, job.rx[i], job.ry[i], job.rz[i]);
            if (seg != null) { job.ropeEntities[i] = seg; job.ropeIds[i] = seg.getUUID(); }
        }
        job.shroudEntities = new Entity[SHROUDS];
        job.shroudIds = new UUID[SHROUDS];
        for (int i = 0; i < SHROUDS; i++) {
            // All shroud lines spawn at the knot, and simulate moves them onto the rim on its
            // first frame.
            Display.ItemDisplay line = spawnMark(level, ModItems.shroud, job.bx, mainTop, job.bz);
            if (line != null) { job.shroudEntities[i] = line; job.shroudIds[i] = line.getUUID(); }
        }
        // The splice reuses the rope item as a short stub at the knot, pointing toward the
        // harness.
        Display.ItemDisplay yoke = spawnMark(level, ModItems.rope, job.bx, mainTop, job.bz);
        if (yoke != null) { job.spliceEntity = yoke; job.spliceId = yoke.getUUID(); }
    }

    /** One rig frame: moves the mob, steers the balloon toward its rest height under wind, steps
     * the rope and then poses the balloon, rope, shroud and splice displays to match. */
    private static void simulate(MinecraftServer server, Job job, LivingEntity mob, ServerLevel level, FultonConfig config) {
        // No rig has been built yet, so there is nothing to simulate.
        if (job.rx == null) return;
        float inflate = inflateAmount(job, config);
        // In RELEASE the balloon is loose: it shrinks, rises freely, and the rope's base end is no
        // longer pinned.
        boolean falling = job.phase == Phase.RELEASE;
        if (job.phase == Phase.MOVE) {
            // Config speeds are in blocks per second, so dividing by 20 gives blocks per tick: 10
            // becomes 0.5.
            double speed = (job.mode == Mode.EXTRACT ? config.extractBlocksPerSecond : config.deployBlocksPerSecond) / 20.0D;
            double mobY = mob.getY();
            if (job.mode == Mode.EXTRACT) mobY += speed; else mobY = Math.max(job.groundY, mobY - speed);
            // Drift the mob under the balloon with damped, clamped horizontal motion.
            job.mvx = (job.mvx + (job.bx - mob.getX()) * 0.050D) * 0.88D;
            // For a mob one block east of the balloon, starting from rest, mvx is -0.05 * 0.88 =
            // -0.044. The clamp caps drift at 0.22 blocks per tick.
            job.mvz = (job.mvz + (job.bz - mob.getZ()) * 0.050D) * 0.88D;
            job.mvx = Mth.clamp(job.mvx, -0.22D, 0.22D);
            job.mvz = Mth.clamp(job.mvz, -0.22D, 0.22D);
            mob.setPos(mob.getX() + job.mvx, mobY, mob.getZ() + job.mvz);
            mob.setDeltaMovement(job.mvx, 0.0D, job.mvz);
            mob.fallDistance = 0.0F;
            // The mob is invulnerable while it moves. The stored wasInvulnerable is restored
            // whenever the hold ends.
            mob.setPermanentlyInvulnerable(true);
        }
        double[] harness = harness(mob);
        double hx = harness[0];
        double hy = harness[1];
        double hz = harness[2];
        // While inflating, the shown size grows from 0.18 to 1.0 of balloonScale. While falling,
        // it shrinks by 1/24 per tick down to 0.12, so at age 12 it is 0.5.
        float shown = job.balloonScale * (falling ? Math.max(0.12F, 1.0F - (float) job.age / 24.0F) : 0.18F + inflate * 0.82F);
        double radius = shown * 0.425D;
        double knotDrop = radius * 0.42D;
        // The rim ring sits knotDrop below the centre, on a circle with radius sqrt(r² - k²),
        // about 0.91 r since k is 0.42 r. The 0.02 floor keeps the root positive.
        double attachRadius = Math.sqrt(Math.max(0.02D, radius * radius - knotDrop * knotDrop));
        double shroudLength = shroudDrop(radius);
        // Target height for the balloon centre above the harness; after release it keeps rising.
        double lift = hy + job.mainRest * (0.35D + inflate * 0.65D) + shroudLength + knotDrop;
        // The falling target is always 0.55 above the current height, so a loose balloon keeps
        // climbing until its displays are removed.
        if (falling) lift = job.by + 0.55D;
        double towHorizontal = Math.sqrt((hx - job.bx) * (hx - job.bx) + (hz - job.bz) * (hz - job.bz));
        // The tow becomes much stronger once the balloon drifts more than 2.2 blocks sideways from
        // the harness, which pulls it back over the mob.
        double towGain = towHorizontal > 2.2D ? 0.14D : 0.032D;
        double windTime = job.age * 0.085D + job.windPhase;
        // The sway config scales the wind amplitude. Two sine terms on x and a cosine on z give an
        // uneven drift.
        double windGain = 0.018D + config.sway * 0.045D;
        job.bvx += (hx - job.bx) * towGain + Math.sin(windTime) * windGain + Math.sin(windTime * 0.37D) * windGain * 0.35D;
        job.bvz += (hz - job.bz) * towGain + Math.cos(windTime * 0.91D) * windGain;
        job.bvy += (lift - job.by) * (falling ? 0.050D : 0.075D);
        job.bvy += Math.sin(job.age * 0.16D + job.windPhase) * 0.006D * inflate;
        job.bvx *= 0.90D;
        // Velocity damping keeps the spring toward the target height from oscillating without end.
        job.bvy *= 0.86D;
        job.bvz *= 0.90D;
        job.bx += job.bvx;
        job.by += job.bvy;
        job.bz += job.bvz;
        if (!falling) {
            // While attached, the balloon cannot sink below whichever is higher: its rigging
            // stacked above the harness, or the top of the mob plus a quarter radius. Downward
            // speed at the floor becomes a small upward bounce.
            double clearance = Math.max(
                    hy + 0.9D + shroudLength + knotDrop,
                    mob.getY() + mob.getBbHeight() + radius * 0.25D);
            if (job.by < clearance) {
                job.by = clearance;
                if (job.bvy < 0.0D) job.bvy *= -0.15D;
            }
        }
        double topX = job.bx;
        double topY = job.by - knotDrop - shroudLength;
        double topZ = job.bz;
        // Chain offset 0. The rope base stays pinned to the harness except while the balloon is
        // falling.
        stepRope(job, 0, hx, hy, hz, topX, topY, topZ, !falling);
        // Horizontal velocity tilts the balloon, clamped to 0.45 radians, the same formula
        // balloonTransform uses at spawn.
        float pitch = Mth.clamp((float) (-job.bvz * 5.5D), -0.45F, 0.45F);
        float roll = Mth.clamp((float) (job.bvx * 5.5D), -0.45F, 0.45F);
        Quaternionf tiltQuaternion = new Quaternionf()
                .rotateX(pitch)
                .rotateZ(roll);
        // If the cached display was removed, live looks it up by UUID and the cache is refreshed.
        Entity balloon = live(server, job.balloonEntity, job.displayId);
        if (balloon instanceof Display display) {
            job.balloonEntity = balloon;
            balloon.setPos(job.bx, job.by, job.bz);
            pose(display, new Transformation(new Vector3f(), new Quaternionf(tiltQuaternion), new Vector3f(shown, shown, shown), new Quaternionf()));
        }
        int mainSegments = Math.max(0, job.ropeCount - 1);
        for (int i = 0; i < mainSegments; i++) {
            if (job.ropeEntities == null || i >= job.ropeEntities.length) continue;
            Entity rod = live(server, job.ropeEntities[i], job.ropeIds[i]);
            if (!(rod instanceof Display display)) continue;
            job.ropeEntities[i] = rod;
            // Each rope display sits at its segment's midpoint and is stretched 1.12 times along
            // it, so neighbouring pieces overlap with no gaps.
            double sx = (job.rx[i] + job.rx[i + 1]) * 0.5D;
            double sy = (job.ry[i] + job.ry[i + 1]) * 0.5D;
            double sz = (job.rz[i] + job.rz[i + 1]) * 0.5D;
            rod.setPos(sx, sy, sz);
            pose(display, lineTransform(
                    job.rx[i + 1] - job.rx[i], job.ry[i + 1] - job.ry[i], job.rz[i + 1] - job.rz[i],
                    0.7F, 1.12F));
        }
        if (job.shroudEntities != null) {
            for (int i = 0; i < SHROUDS && i < job.shroudEntities.length; i++) {
                Entity line = live(server, job.shroudEntities[i], job.shroudIds[i]);
                if (!(line instanceof Display display)) continue;
                job.shroudEntities[i] = line;
                // The twelve shrouds are spaced 30 degrees apart on the tilted rim. Each runs from
                // its rim point to the knot.
                double theta = Math.PI * 2.0D * i / SHROUDS;
                Vector3f rimOffset = new Vector3f(
                        (float) (Math.cos(theta) * attachRadius),
                        (float) -knotDrop,
                        (float) (Math.sin(theta) * attachRadius));
                rimOffset.rotate(tiltQuaternion);
                double rx = job.bx + rimOffset.x;
                double ry = job.by + rimOffset.y;
                double rz = job.bz + rimOffset.z;
                line.setPos((rx + topX) * 0.5D, (ry + topY) * 0.5D, (rz + topZ) * 0.5D);
                pose(display, lineTransform(
                        topX - rx, topY - ry, topZ - rz,
                        0.7F, 1.05F));
            }
        }
        Entity yoke = live(server, job.spliceEntity, job.spliceId);
        if (yoke instanceof Display display) {
            job.spliceEntity = yoke;
            // The stub direction is the unit vector from the knot toward the harness. It is offset
            // 0.08 out and has a fixed length of 0.18.
            double dx = hx - topX;
            double dy = hy - topY;
            double dz = hz - topZ;
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A zero-length direction is left unnormalised to avoid dividing by zero.
            if (length > 1.0E-4D) { dx /= length; dy /= length; dz /= length; }
            yoke.setPos(topX + dx * 0.08D, topY + dy * 0.08D, topZ + dz * 0.08D);
            pose(display, stubTransform(dx, dy, dz, 0.72F, 0.18F));
        }
    }

    /** Verlet-integrate the cord and enforce its rest length. The top point is pinned to the
     * knot under the balloon; the bottom point is pinned to the harness only while pinBase. */
    private static void stepRope(Job job, int chain, double hx, double hy, double hz, double tx, double ty, double tz, boolean pinBase) {
        // chain offsets every index, and simulate passes 0. The arrays hold n = ropeCount points.
        int n = job.ropeCount;
        // Gravity is five times stronger when the base is free, so the loose rope hangs from the
        // rising balloon.
        double gravity = pinBase ? -0.0040D : -0.0200D;
        // A pinned harness point and the always-pinned tip are skipped during integration.
        int firstFree = pinBase ? 1 : 0;
        for (int i = firstFree; i < n - 1; i++) {
            int at = chain + i;
            // Verlet velocity is the last step's displacement, damped by 2 percent per tick.
            double vx = (job.rx[at] - job.px[at]) * 0.98D;
            double vy = (job.ry[at] - job.py[at]) * 0.98D;
            double vz = (job.rz[at] - job.pz[at]) * 0.98D;
            job.px[at] = job.rx[at];
            job.py[at] = job.ry[at];
            job.pz[at] = job.rz[at];
            job.rx[at] += vx;
            job.ry[at] += vy + gravity;
            job.rz[at] += vz;
        }
        // Pins set the previous position as well, so pinned points carry no velocity into the next
        // step.
        if (pinBase) { job.rx[chain] = job.px[chain] = hx; job.ry[chain] = job.py[chain] = hy; job.rz[chain] = job.pz[chain] = hz; }
        int tip = chain + n - 1;
        job.rx[tip] = job.px[tip] = tx;
        job.ry[tip] = job.py[tip] = ty;
        job.rz[tip] = job.pz[tip] = tz;
        double span = Math.sqrt((tx - hx) * (tx - hx) + (ty - hy) * (ty - hy) + (tz - hz) * (tz - hz));
        // Slightly longer than the straight span so the pinned cord sags a little.
        double restLength = pinBase ? span * 1.045D : job.mainRest;
        // A pinned span of 2.0 gives a rest length of 2.09, and with 5 points each segment is
        // 0.5225. The 0.05 floor keeps a degenerate span from collapsing.
        double segment = Math.max(0.050D, restLength) / Math.max(1, n - 1);
        // Eight relaxation passes, re-applying the pins after each one so corrections never move
        // the ends.
        for (int iteration = 0; iteration < 8; iteration++) {
            for (int i = 0; i < n - 1; i++) {
                int at = chain + i;
                double ax = job.rx[at + 1] - job.rx[at];
                double ay = job.ry[at + 1] - job.ry[at];
                double az = job.rz[at + 1] - job.rz[at];
                double distance = Math.sqrt(ax * ax + ay * ay + az * az);
                if (distance < 1.0E-5D) continue;
                // correction is the fraction of the current distance to remove: positive when
                // stretched, negative when slack. Two free points split it in half; next to a pin,
                // the free point takes all of it.
                double correction = (distance - segment) / distance;
                boolean lowerPinned = pinBase && i == 0;
                boolean upperPinned = i + 1 == n - 1;
                double lowerShare = lowerPinned ? 0.0D : (upperPinned ? 1.0D : 0.5D);
                double upperShare = upperPinned ? 0.0D : (lowerPinned ? 1.0D : 0.5D);
                job.rx[at] += ax * correction * lowerShare;
                job.ry[at] += ay * correction * lowerShare;
                job.rz[at] += az * correction * lowerShare;
                job.rx[at + 1] -= ax * correction * upperShare;
                job.ry[at + 1] -= ay * correction * upperShare;
                job.rz[at + 1] -= az * correction * upperShare;
            }
            if (pinBase) { job.rx[chain] = hx; job.ry[chain] = hy; job.rz[chain] = hz; }
            job.rx[tip] = tx; job.ry[tip] = ty; job.rz[tip] = tz;
        }
    }

    /**
     * Extraction inflation goes from 0 to 1 over inflateTicks, so with 40 ticks, age 10 gives
     * 0.25. Deployments and all later phases always report 1.
     */
    private static float inflateAmount(Job job, FultonConfig config) {
        if (job.mode == Mode.DEPLOY || job.phase != Phase.INFLATE) return 1.0F;
        return Mth.clamp((float) job.age / Math.max(1, config.inflateTicks), 0.0F, 1.0F);
    }

    /**
     * Used only for the spawn pose. With zero velocity at spawn, the tilt is zero.
     */
    private static Transformation balloonTransform(Job job, float displaySize) {
        float pitch = Mth.clamp((float) (-job.bvz * 5.5D), -0.45F, 0.45F);
        float roll = Mth.clamp((float) (job.bvx * 5.5D), -0.45F, 0.45F);
        Quaternionf quaternion = new Quaternionf().rotateX(pitch).rotateZ(roll);
        return new Transformation(new Vector3f(), quaternion, new Vector3f(displaySize, displaySize, displaySize), new Quaternionf());
    }

    /**
     * Returns the x, y, z of the harness point on the mob's back. At yaw 0 the point sits
     * behindBack toward negative z; for width 0.6, behindBack is 0.168.
     */
    private static double[] harness(LivingEntity mob) {
        float bodyHeight = mob.getBbHeight();
        float bodyWidth = mob.getBbWidth();
        boolean asleep = mob instanceof AsleepAccess access && access.fulton$isTranqAsleep();
        if (asleep) {
            // While sedated, measure from the type's standard dimensions instead of the current box.
            EntityDimensions body = mob.getType().getDimensions();
            bodyHeight = body.height();
            bodyWidth = body.width();
        }
        double facing = Math.toRadians(mob.getYRot());
        double behindBack = Math.max(0.12D, bodyWidth * 0.28D);
        return new double[]{
                mob.getX() + Math.sin(facing) * behindBack,
                // Attach on the back, lower while the mob lies asleep.
                mob.getY() + bodyHeight * (asleep ? 0.62F : 0.74F),
                mob.getZ() - Math.cos(facing) * behindBack};
    }

    /** Distance from the balloon rim down to the knot where the shrouds meet the main line. */
    private static double shroudDrop(double fabricRadius) {
        // Grows with the radius but never drops below 0.55. A radius of 0.5 gives 0.85.
        return Math.max(0.55D, fabricRadius * 1.70D);
    }

    /** Scale an item model into a line with its local +Y axis along an arbitrary 3D direction. */
    static Transformation lineTransform(double dx, double dy, double dz, float thickness, float overlap) {
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Stretching by overlap hides gaps between pieces. Length 0.5 with overlap 1.12 gives
        // 0.56, and the result is never shorter than 0.04.
        return oriented(dx, dy, dz, thickness, Math.max(0.04F, length * overlap));
    }

    private static Transformation stubTransform(double dx, double dy, double dz, float thickness, float length) {
        return oriented(dx, dy, dz, thickness, length);
    }

    /**
     * Builds a transform scaling x and z by xz and y by y, with local +Y turned onto the given
     * direction.
     */
    private static Transformation oriented(double dx, double dy, double dz, float xz, float y) {
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        Quaternionf quaternion = new Quaternionf();
        // A near-zero direction has no orientation, so the model stays unrotated.
        if (length < 0.001F) return new Transformation(new Vector3f(), quaternion, new Vector3f(xz, y, xz), new Quaternionf());
        Vector3f direction = new Vector3f((float) (dx / length), (float) (dy / length), (float) (dz / length));
        // Turning +Y onto a direction almost straight down is degenerate, so an explicit half turn
        // about X is used instead.
        if (direction.y < -0.999F) {
            quaternion.rotateX((float) Math.PI);
        } else {
            quaternion.rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), direction);
        }
        return new Transformation(new Vector3f(), quaternion, new Vector3f(xz, y, xz), new Quaternionf());
    }

    static Display.ItemDisplay spawnMark(ServerLevel level, Item item, double x, double y, double z) {
        // Creating the display can fail, and callers handle the null.
        Display.ItemDisplay display = EntityTypes.ITEM_DISPLAY.create(level, EntitySpawnReason.EVENT);
        if (display == null) return null;
        display.setItemStack(new ItemStack(item));
        display.setItemTransform(ItemDisplayContext.FIXED);
        display.setBillboardConstraints(Display.BillboardConstraints.FIXED);
        display.setNoGravity(true);
        display.setViewRange(32.0F);
        // One-tick interpolation lets clients smooth the per-tick moves and poses from simulate.
        display.setPosRotInterpolationDuration(1);
        display.setTransformationInterpolationDuration(1);
        display.setPos(x, y, z);
        // The display is added to the level only after it is fully configured.
        level.addFreshEntity(display);
        return display;
    }

    /** Apply a transformation with one-tick position and transformation interpolation. */
    static void pose(Display display, Transformation transformation) {
        display.setPosRotInterpolationDuration(1);
        display.setTransformationInterpolationDuration(1);
        display.setTransformation(transformation);
    }

    private static Entity live(MinecraftServer server, Entity cached, UUID id) {
        // The cached reference is used while it is still in the world. Otherwise the entity is
        // looked up by UUID, and a null id yields null.
        if (cached != null && !cached.isRemoved()) return cached;
        return id == null ? null : Roster.find(server, id);
    }

    /**
     * References and ids are cleared, so a second call finds nothing left to discard.
     */
    private static void discardDisplay(MinecraftServer server, Job job) {
        Entity balloon = live(server, job.balloonEntity, job.displayId);
        if (balloon != null) balloon.discard();
        job.balloonEntity = null;
        job.displayId = null;
        discardAll(server, job.ropeEntities, job.ropeIds);
        discardAll(server, job.shroudEntities, job.shroudIds);
        Entity yoke = live(server, job.spliceEntity, job.spliceId);
        if (yoke != null) yoke.discard();
        job.spliceEntity = null;
        job.spliceId = null;
    }

    /**
     * Tolerates a missing or shorter id array, falling back to the cached entity alone.
     */
    private static void discardAll(MinecraftServer server, Entity[] entities, UUID[] ids) {
        if (entities == null) return;
        for (int i = 0; i < entities.length; i++) {
            UUID id = ids != null && i < ids.length ? ids[i] : null;
            Entity entity = live(server, entities[i], id);
            if (entity != null) entity.discard();
            entities[i] = null;
        }
    }

    private static void pop(ServerLevel level, Entity entity) {
        play(level, entity.getX(), entity.getY() + 1.0D, entity.getZ(), FultonConfig.get().sounds.pop);
        if (FultonConfig.get().particles) {
            level.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + 1.2D, entity.getZ(), 16, 0.4D, 0.4D, 0.4D, 0.02D);
            level.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY() + 2.0D, entity.getZ(), 10, 0.3D, 0.3D, 0.3D, 0.01D);
        }
    }

    /**
     * Null when the soldier is gone or its owner is not online.
     */
    private static ServerPlayer owner(MinecraftServer server, Job job) {
        Soldier soldier = Roster.findSoldier(server, job.entityId);
        return soldier == null ? null : server.getPlayerList().getPlayer(soldier.owner);
    }

    public static void play(ServerLevel level, double x, double y, double z, String id) {
        // A blank id turns the sound off, and an unparsable id is skipped silently.
        if (id == null || id.isBlank()) return;
        // Use the registered sound event if there is one; otherwise play the id directly.
        Identifier identifier = Identifier.tryParse(id);
        if (identifier == null) return;
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.getValue(identifier);
        if (event == null) event = SoundEvent.createVariableRangeEvent(identifier);
        // A null player means every nearby listener hears it. Volume comes from the config and
        // pitch is fixed at 1.
        level.playSound(null, x, y, z, event, SoundSource.PLAYERS, FultonConfig.get().soundVolume, 1.0F);
    }

    /**
     * An extraction runs INFLATE then MOVE and finishes at height. A deployment runs INFLATE,
     * MOVE, then RELEASE.
     */
    private enum Mode { EXTRACT, DEPLOY }
    private enum Phase { INFLATE, MOVE, RELEASE }

    /**
     * Mutable state for one lift, owned by whichever list holds it and changed only from tick.
     */
    private static final class Job {
        private Mode mode;
        private Phase phase = Phase.INFLATE;
        /**
         * The lifted mob's UUID, used for every lookup because the entity can change between
         * ticks.
         */
        private UUID entityId;
        private UUID displayId;
        private Entity balloonEntity;
        private Entity[] ropeEntities;
        private UUID[] ropeIds;
        private Entity[] shroudEntities;
        private UUID[] shroudIds;
        private Entity spliceEntity;
        private UUID spliceId;
        private ResourceKey<Level> dimension;
        /**
         * Ticks spent in the current phase.
         */
        private int age;
        private double startY;
        private double groundY;
        private boolean fresh;
        private boolean medical;
        private boolean wasInvulnerable;
        private float startHealth;
        /**
         * Failed lookups while queued. The 20th one aborts the job.
         */
        private int misses;
        private float envelope;
        /**
         * Placeholder until measure sets it in bootRig; the same holds for mainRest.
         */
        private float balloonScale = 1.6F;
        private float mainRest = 1.8F;
        private int ropeCount;
        private double windPhase;
        /**
         * The balloon centre, followed by its velocity.
         */
        private double bx;
        private double by;
        private double bz;
        private double bvx;
        private double bvy;
        private double bvz;
        /**
         * The mob's damped horizontal drift per tick, used only in MOVE.
         */
        private double mvx;
        private double mvz;
        /**
         * Current rope point positions, from the harness at index 0 to the knot.
         */
        private double[] rx;
        private double[] ry;
        private double[] rz;
        /**
         * Previous rope positions, used for the verlet velocity.
         */
        private double[] px;
        private double[] py;
        private double[] pz;
    }
}

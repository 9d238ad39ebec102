package dev.fulton.motherbase.travel;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.RosterData;
import dev.fulton.motherbase.roster.Soldier;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Roster units assigned as a commander's transport. Each commander has at most one; only
 * they can ride it. At the base it waits on the deck by the helipad, elsewhere it stays
 * where it is left. Releasing it returns it to regular duty.
 */
public final class Transport {
    /** Ticks a unit may sit unridden out of sight before it is sent back to its post. */
    private static final int PARK_TICKS = 10 * 20;

    // When each transport unit was last ridden, for the return-to-post timer.
    private static final Map<UUID, Integer> LAST_RIDDEN = new HashMap<>();

    private Transport() {}

    /** Handle a right-click on a mob that is a transport. */
    public static InteractionResult use(Player player, Level level, InteractionHand hand, Entity entity) {
        if (level.isClientSide() || hand != InteractionHand.MAIN_HAND
                || !(player instanceof ServerPlayer sp)) {
            // Only the main hand is handled, so one click mounts at most once. Any other case
            // passes to other handlers.
            return InteractionResult.PASS;
        }
        if (!(entity instanceof Mob mob) || !TransportDrive.isTransport(mob)) {
            return InteractionResult.PASS;
        }
        return mount(sp, mob);
    }

    /** Mount the transport with a plain right-click, if it is ours, free and awake. */
    private static InteractionResult mount(ServerPlayer player, Mob mob) {
        // Shift-click and players who are already riding fall through to normal interaction.
        if (player.isShiftKeyDown() || player.isPassenger()) return InteractionResult.PASS;
        // Items from this mod keep their own use on the mob instead of mounting.
        net.minecraft.world.item.ItemStack held = player.getMainHandItem();
        // An item in the "fulton" namespace keeps its own use on the mob.
        if (!held.isEmpty()
                && "fulton".equals(net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .getKey(held.getItem()).getNamespace())) {
            return InteractionResult.PASS;
        }
        MinecraftServer server = player.level().getServer();
        Soldier s = Roster.findSoldier(server, mob.getUUID());
        // The mob needs a roster record flagged as a transport. The entity marker alone does not
        // count.
        if (s == null || !s.transport) return InteractionResult.PASS;
        if (!s.owner.equals(player.getUUID())) {
            player.sendOverlayMessage(Component.literal(s.codename + " only answers to their commander."));
            // FAIL stops other handlers from acting on a click by someone else's player.
            return InteractionResult.FAIL;
        }
        // Already ridden, under a balloon, or asleep: not available.
        if (mob.isVehicle() || "transit".equals(s.status)
                || TranqSleep.isAsleep(mob)) {
            return InteractionResult.PASS;
        }
        if (!player.startRiding(mob, true, true)) return InteractionResult.PASS;
        // Mounting starts the idle clock from now, which returnToPost() measures against.
        LAST_RIDDEN.put(s.id, FultonMod.ticks);
        String verb = TransportDrive.flies(mob) ? "WASD and look to fly, SPACE to climb" : "WASD to drive, SPACE to jump";
        player.sendOverlayMessage(Component.literal(s.codename + ": " + verb + ", SHIFT to get off."));
        return InteractionResult.SUCCESS;
    }

    /** Toggle a unit as this commander's transport, by its record id. Setting another as
     *  transport stands the previous one down. */
    public static void toggle(ServerPlayer player, UUID id) {
        MinecraftServer server = player.level().getServer();
        RosterData data = Roster.get(server);
        Soldier s = data.byId(id);
        if (s == null || !s.owner.equals(player.getUUID())) {
            FultonMod.tell(player, "That record is not yours.");
            return;
        }
        Soldier current = data.transportOf(player.getUUID());
        // Toggling the current transport switches it off.
        if (current == s) {
            release(server, data, s);
            FultonMod.tell(player, s.codename + " is back on regular duty.");
            return;
        }
        if ("transit".equals(s.status)) {
            FultonMod.tell(player, s.codename + " is under a balloon. Assign them once they land.");
            return;
        }
        if (current != null) {
            // The previous unit is released first. The transports map is keyed by owner, so each
            // commander keeps one entry.
            release(server, data, current);
        }
        data.transports.put(player.getUUID().toString(), s.id.toString());
        s.transport = true;
        data.setDirty();
        Entity e = Roster.find(server, s.id);
        // Only a loaded entity is marked here. tick() re-marks a flagged unit whenever it finds it
        // unmarked.
        if (e instanceof Mob mb) ((TransportAccess) mb).fulton$setTransport(true);
        if ("base".equals(s.status)) {
            ServerLevel home = MotherBase.level(server);
            if (e instanceof Mob mb && MotherBase.isHome(mb.level()) && home != null) {
                // A unit already loaded at the base is posted straight away. Otherwise
                // Roster.realize is called for the record.
                post(mb, Roster.discoverFeet(home, data));
            } else {
                Roster.realize(server, s.id);
            }
            FultonMod.tell(player, s.codename + " is your transport unit. It waits on the deck by the helipad.");
        } else {
            // Out in the field: leave it where it stands.
            FultonMod.tell(player, s.codename + " is your transport unit. It waits where it is until you ride it.");
        }
    }

    /** Stand a unit down: unmount it, give back its AI and gravity, and snapshot it. */
    private static void release(MinecraftServer server, RosterData data, Soldier s) {
        data.transports.remove(s.owner.toString());
        s.transport = false;
        data.setDirty();
        LAST_RIDDEN.remove(s.id);
        Entity e = Roster.find(server, s.id);
        if (e instanceof Mob mb) {
            mb.ejectPassengers();
            ((TransportAccess) mb).fulton$setTransport(false);
            TransportDrive.step(mb, false);
            // AI and gravity are restored before the snapshot, so the record stores the unit as a
            // regular mob.
            mb.setNoAi(false);
            mb.setNoGravity(false);
            Roster.snapshot(s, mb);
        } else if (s.nbt != null) {
            // For a unit that is not loaded, the same flags are cleared in its stored data.
            s.nbt.putBoolean("NoAI", false);
            s.nbt.putBoolean("NoGravity", false);
        }
    }

    public static void tick(MinecraftServer server) {
        RosterData data = Roster.get(server);
        if (data.transports.isEmpty()) return;
        ServerLevel home = MotherBase.level(server);
        for (Soldier s : data.soldiers) {
            if (!s.transport) continue;
            // Units that are unloaded or dead are skipped this tick.
            Mob mb = Roster.find(server, s.id) instanceof Mob m && m.isAlive() ? m : null;
            if (mb == null) continue;
            TransportAccess acc = (TransportAccess) mb;
            if (!acc.fulton$isTransport()) acc.fulton$setTransport(true);
            // A transport never runs out of air.
            mb.setAirSupply(mb.getMaxAirSupply());
            // Under a balloon it cannot carry anyone: the rider is thrown off and nothing else
            // runs.
            if ("transit".equals(s.status)) {
                if (mb.isVehicle()) mb.ejectPassengers();
                continue;
            }
            // Asleep under a tranquilizer: leave it be.
            if (TranqSleep.isAsleep(mb)) continue;
            boolean flies = TransportDrive.flies(mb);
            // A flier must never take a gravity step: with AI off vanilla would still drop
            // it, so force hover on every tick, mounted or waiting.
            if (flies && !mb.isNoGravity()) mb.setNoGravity(true);
            Player rider = TransportDrive.rider(mb);
            if (rider != null) {
                // While ridden, the idle clock stays at now. Its AI is off so its goals and
                // targets do not fight the rider.
                LAST_RIDDEN.put(s.id, FultonMod.ticks);
                mb.setTarget(null);
                if (!mb.isNoAi()) mb.setNoAi(true);
                continue;
            }
            // Unridden: drop the step boost and freeze it once it has come to rest; fliers
            // freeze where they hover.
            TransportDrive.step(mb, false);
            // A walker keeps AI while airborne and is frozen only once it is on ground or in a
            // liquid. A flier is frozen at once.
            boolean atRest = flies || mb.onGround() || mb.isInWater() || mb.isInLava();
            if (mb.isNoAi() != atRest) mb.setNoAi(atRest);
            if (atRest) {
                mb.getNavigation().stop();
                mb.setTarget(null);
            }
            // At the base, check once a second whether it should go back to its post.
            if (home != null && FultonMod.ticks % 20 == 0
                    && "base".equals(s.status) && MotherBase.isHome(mb.level())) {
                returnToPost(server, s, mb, Roster.discoverFeet(home, data));
            }
        }
    }

    /** Send a transport unit back to its post on the deck when it has fallen off the deck,
     *  or has been left idle where its commander cannot see it. */
    private static void returnToPost(MinecraftServer server, Soldier s, Mob mb, int feet) {
        double dx = mb.getX() - 24.5, dz = mb.getZ() - 93.5;
        // A unit within 1.5 blocks of the post, both horizontally and in height, is left alone. At
        // 1 block east of the post, dx² + dz² = 1 < 2.25.
        if (dx * dx + dz * dz < 1.5 * 1.5 && Math.abs(mb.getY() - feet) < 1.5) return;
        // A unit never ridden defaults to -PARK_TICKS, so it already counts as idle for longer
        // than PARK_TICKS.
        int idle = FultonMod.ticks - LAST_RIDDEN.getOrDefault(s.id, -PARK_TICKS);
        // More than 6 blocks below deck height counts as overboard.
        boolean overboard = mb.getY() < feet - 6;
        ServerPlayer owner = server.getPlayerList().getPlayer(s.owner);
        // Watched means the owner is online in the same level within 40 blocks, compared squared
        // as 1600.
        boolean watched = owner != null && owner.level() == mb.level()
                && owner.distanceToSqr(mb) < 40.0 * 40.0;
        // Fallen off the deck: home after a few seconds. Merely idle: home once out of sight.
        if ((overboard && idle > 5 * 20) || (!watched && idle > PARK_TICKS)) post(mb, feet);
    }

    /** Put a transport unit on its post on the deck, standing still. */
    private static void post(Mob mb, int feet) {
        mb.getNavigation().stop();
        mb.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        mb.fallDistance = 0.0f;
        // This is the same point returnToPost() treats as already posted.
        mb.teleportTo(24.5, feet, 93.5);
        // Face west.
        mb.setYRot(90.0f);
        mb.setYBodyRot(90.0f);
        mb.setYHeadRot(90.0f);
        // With AI off it stays on the post until ridden.
        mb.setNoAi(true);
    }
}

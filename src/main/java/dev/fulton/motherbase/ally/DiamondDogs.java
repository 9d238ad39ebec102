/*
 * Keeps soldiers loyal through one scoreboard team per owner, plus periodic checks on loaded
 * soldier bodies. `queueJoin` starts a 20-tick countdown for a player, and `tick` lowers it once
 * per call; at zero it calls `ensurePlayer`, which puts the player and their loaded soldiers on
 * the team from `team`. On ticks where `FultonMod.ticks` is a multiple of five, `tick` also drops
 * targets that are the owner or a teammate, makes creepers at base stop swelling, and, when the
 * config allows, grants fire resistance at base. `assign` joins one soldier and its owner.
 */
package dev.fulton.motherbase.ally;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.RosterData;
import dev.fulton.motherbase.roster.Soldier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraft.world.scores.TeamColor;

/** Loyalty rules between soldiers, their owner, and the rest of the world. */
public final class DiamondDogs {
    /** Ticks left before a newly joined player is put on their team. */
    private static final Map<UUID, Integer> JOIN = new HashMap<>();

    private DiamondDogs() {
    }

    public static void queueJoin(UUID player) {
        // The map is keyed by UUID, so queuing the same player again restarts the countdown at 20
        // instead of adding a second entry.
        JOIN.put(player, 20);
    }

    public static void tick(MinecraftServer server) {
        if (!JOIN.isEmpty()) {
            Iterator<Map.Entry<UUID, Integer>> iterator = JOIN.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Integer> pending = iterator.next();
                // From a start of 20 the value reaches zero on the twentieth call, and only then
                // is the player joined.
                int remaining = pending.getValue() - 1;
                if (remaining > 0) {
                    pending.setValue(remaining);
                    continue;
                }
                // Removing through the iterator is what allows the entry to be dropped while the
                // loop is still walking the map.
                iterator.remove();
                ServerPlayer joined = server.getPlayerList().getPlayer(pending.getKey());
                // A player no longer online comes back null and is skipped, but the entry is still
                // gone.
                if (joined != null) {
                    ensurePlayer(server, joined);
                }
            }
        }
        // The countdown above runs on every tick; the loyalty checks below run only one tick in
        // five.
        if (FultonMod.ticks % 5 != 0) {
            return;
        }
        RosterData data = Roster.get(server);
        boolean fire = FultonConfig.get().motherBase.fireResistance;
        for (Soldier soldier : data.soldiers) {
            Entity entity = Roster.find(server, soldier.id);
            if (!(entity instanceof Mob mob)) {
                continue;
            }
            LivingEntity target = mob.getTarget();
            // Comparing against the owner UUID works even when the owner is offline.
            if (target != null && (target.getUUID().equals(soldier.owner) || mob.isAlliedTo(target))) {
                mob.setTarget(null);
            }
            // Creepers at base stop swelling.
            if (entity instanceof Creeper creeper && MotherBase.isHome(entity.level()) && creeper.getSwellDir() > 0) {
                creeper.setSwellDir(-1);
            }
            // The base keeps them comfortable: a refreshed ~4s grant needs no potion vfx.
            if (fire && entity instanceof LivingEntity living && MotherBase.isHome(entity.level())) {
                // 80 ticks is four seconds, longer than the five-tick gap between refreshes, so
                // the effect never lapses.
                living.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 80, 0, true, false));
            }
        }
    }

    /** Puts a soldier and its owner into the same team so they cannot hurt each other. */
    public static void assign(MinecraftServer server, UUID owner, Entity soldier) {
        // Scoreboard errors are logged rather than thrown, so the caller carries on.
        try {
            PlayerTeam team = team(server, owner);
            server.getScoreboard().addPlayerToTeam(soldier.getScoreboardName(), team);
            ServerPlayer player = server.getPlayerList().getPlayer(owner);
            if (player != null) {
                server.getScoreboard().addPlayerToTeam(player.getScoreboardName(), team);
            }
        } catch (RuntimeException e) {
            FultonMod.LOG.warn("Could not assign {} to a team", soldier.getScoreboardName(), e);
        }
    }

    /** Puts the player and all of their loaded soldiers on the player's team. */
    public static void ensurePlayer(MinecraftServer server, ServerPlayer player) {
        try {
            PlayerTeam team = team(server, player.getUUID());
            server.getScoreboard().addPlayerToTeam(player.getScoreboardName(), team);
            for (Soldier soldier : Roster.get(server).soldiers) {
                if (!soldier.owner.equals(player.getUUID())) {
                    continue;
                }
                // Only soldiers whose body is currently found are added.
                Entity body = Roster.find(server, soldier.id);
                if (body != null) {
                    server.getScoreboard().addPlayerToTeam(body.getScoreboardName(), team);
                }
            }
        } catch (RuntimeException e) {
            FultonMod.LOG.warn("Could not join {} to Diamond Dogs", player.getScoreboardName(), e);
        }
    }

    private static PlayerTeam team(MinecraftServer server, UUID owner) {
        Scoreboard scoreboard = server.getScoreboard();
        // Example: "f" plus the UUID's 32 hex digits, cut to its first 16 characters, is "f" and
        // the first 15 hex digits.
        String name = ("f" + owner.toString().replace("-", "")).substring(0, 16);
        PlayerTeam team = scoreboard.getPlayerTeam(name);
        // The display, fire, collision and colour settings are applied only when the team is first
        // created.
        if (team == null) {
            team = scoreboard.addPlayerTeam(name);
            team.setDisplayName(Component.literal("Diamond Dogs"));
            // Disabled friendly fire is what stops the owner and soldiers from hurting each other;
            // `NEVER` lets them pass through one another.
            team.setAllowFriendlyFire(false);
            team.setSeeFriendlyInvisibles(true);
            team.setCollisionRule(Team.CollisionRule.NEVER);
            team.setColor(Optional.of(TeamColor.GOLD));
        }
        return team;
    }
}

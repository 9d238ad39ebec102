package dev.fulton.motherbase.roster;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.ally.AllyGuard;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.mixin.VillagerAccess;
import dev.fulton.motherbase.net.Net;
import dev.fulton.motherbase.net.Packets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;

/**
 * The codec: a commander calls one of their soldiers at Mother Base from anywhere, and a
 * trader among them can open its trades over the line.
 *
 * The client's codec screen sends the action words {@link #CALL}, {@link #TRADE} and
 * {@link #HANGUP}; every answer goes back as a {@link Packets.CallS2C} for the same id.
 * A soldier on a call holds still (BaseLife skips it). Nothing here persists.
 */
public final class TraderCall {
    /** Ring the soldier, or ring again. */
    public static final String CALL = "call";
    /** Open the soldier's trades over the open call. */
    public static final String TRADE = "trade";
    /** End the call. */
    public static final String HANGUP = "hangup";

    /** One open call, keyed in CALLS by the soldier's id. */
    private static final class Call {
        private final UUID player;
        private boolean trading;

        private Call(UUID player) {
            this.player = player;
        }
    }

    /** Soldier id to its open call. A soldier takes one call. */
    private static final Map<UUID, Call> CALLS = new HashMap<>();

    private TraderCall() {}

    /** True while the soldier is on a call; BaseLife leaves it standing. */
    public static boolean onCall(UUID soldierId) {
        return CALLS.containsKey(soldierId);
    }

    /**
     * Whether this trade menu stays valid at any distance: only the caller's own trading call
     * with this trader. Every ordinary trade gets false and keeps the normal rule.
     */
    public static boolean allows(Player player, AbstractVillager trader) {
        Call call = CALLS.get(trader.getUUID());
        return call != null && call.trading
                && call.player.equals(player.getUUID())
                && trader.getTradingPlayer() == player
                && trader.isAlive();
    }

    /** One codec action from the client, for soldier record {@code id}. */
    public static void handle(ServerPlayer player, UUID id, String action) {
        MinecraftServer server = player.level().getServer();
        Soldier soldier = Roster.findSoldier(server, id);
        // Unknown ids and another commander's soldiers get the same answer as a rename would.
        if (soldier == null || !player.getUUID().equals(soldier.owner)) {
            reply(player, id, false, false, "That record is not yours.");
            return;
        }
        switch (action) {
            case CALL -> call(server, player, soldier);
            case TRADE -> trade(server, player, soldier);
            case HANGUP -> {
                Call call = CALLS.get(id);
                if (call != null && call.player.equals(player.getUUID())) {
                    end(server, id, call);
                }
                reply(player, id, false, false, "Call ended.");
            }
            default -> {
                FultonMod.LOG.info("unknown codec action {}", action);
                reply(player, id, false, false, "The codec did not understand that.");
            }
        }
    }

    /** Ring the soldier; it answers if it is at the base, loaded, awake and fit. */
    private static void call(MinecraftServer server, ServerPlayer player, Soldier soldier) {
        String refusal = refusal(server, soldier);
        if (refusal != null) {
            // A failed call leaves any earlier call to this soldier to tick() to end.
            reply(player, soldier.id, false, false, refusal);
            return;
        }
        Call call = CALLS.get(soldier.id);
        if (call == null || !call.player.equals(player.getUUID())) {
            call = new Call(player.getUUID());
            CALLS.put(soldier.id, call);
        }
        Entity entity = Roster.find(server, soldier.id);
        hold(entity);
        boolean canTrade = canTrade(entity, player);
        reply(player, soldier.id, true, canTrade, canTrade
                ? soldier.codename + " here. I have goods on hand if you need anything, Boss."
                : soldier.codename + " here. Go ahead, Boss.");
    }

    /** Open the soldier's trades over a call this commander already has open. */
    private static void trade(MinecraftServer server, ServerPlayer player, Soldier soldier) {
        Call call = CALLS.get(soldier.id);
        if (call == null || !call.player.equals(player.getUUID())) {
            reply(player, soldier.id, false, false, "No call is open. Call " + soldier.codename + " first.");
            return;
        }
        String refusal = refusal(server, soldier);
        if (refusal != null) {
            end(server, soldier.id, call);
            reply(player, soldier.id, false, false, refusal);
            return;
        }
        Entity entity = Roster.find(server, soldier.id);
        if (!canTrade(entity, player)) {
            reply(player, soldier.id, true, false, soldier.codename + " has nothing to trade right now.");
            return;
        }
        AbstractVillager trader = (AbstractVillager) entity;
        reply(player, soldier.id, true, true, soldier.codename + " is sending over the list.");
        // Marked first so the menu's validity check already sees a trading call.
        call.trading = true;
        if (trader instanceof Villager villager) {
            // Villager.startTrading also applies the player's special prices.
            ((VillagerAccess) (Object) villager).fulton$startTrading(player);
        } else {
            trader.setTradingPlayer(player);
            trader.openTradingScreen(player, trader.getDisplayName(), 1);
        }
        if (trader.getTradingPlayer() != player || !(player.containerMenu instanceof MerchantMenu)) {
            // The trade window did not open; the call stays on, talking only.
            call.trading = false;
            reply(player, soldier.id, true, false, soldier.codename + " cannot trade right now.");
        }
    }

    /** Ends calls whose caller, soldier or trade window is gone. Cheap when nobody is calling. */
    public static void tick(MinecraftServer server) {
        if (CALLS.isEmpty()) return;
        Iterator<Map.Entry<UUID, Call>> it = CALLS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Call> entry = it.next();
            UUID id = entry.getKey();
            Call call = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(call.player);
            Soldier soldier = Roster.findSoldier(server, id);
            String reason = null;
            if (player == null) {
                reason = "";
            } else if (soldier == null || !call.player.equals(soldier.owner)) {
                reason = "The line went dead.";
            } else if (call.trading) {
                Entity entity = Roster.find(server, id);
                // The player closed the trade window: the call is over.
                if (!(entity instanceof AbstractVillager trader) || trader.getTradingPlayer() != player
                        || !(player.containerMenu instanceof MerchantMenu)) {
                    reason = "Call ended.";
                }
            }
            if (reason == null && soldier != null) {
                reason = refusal(server, soldier);
            }
            if (reason != null) {
                it.remove();
                closeTrade(server, id, call);
                if (player != null) reply(player, id, false, false, reason);
                continue;
            }
            hold(Roster.find(server, id));
        }
    }

    /** Why the soldier cannot be on the line, or null when it can. */
    private static String refusal(MinecraftServer server, Soldier soldier) {
        String name = soldier.codename;
        if (Soldier.DEPLOYED.equals(soldier.status)) return name + " is deployed in the field.";
        if (!Soldier.BASE.equals(soldier.status)) return name + " is in transit. Call again once they land.";
        if (AllyGuard.isRecovering(server, soldier)) return name + " is still in the infirmary.";
        Entity entity = Roster.find(server, soldier.id);
        if (entity == null || !entity.isAlive() || !MotherBase.isHome(entity.level())) {
            return name + " is not answering.";
        }
        if (entity instanceof LivingEntity living && TranqSleep.isAsleep(living)) return name + " is asleep.";
        return null;
    }

    /** A grown trader with offers, not busy with another customer. */
    private static boolean canTrade(Entity entity, Player player) {
        if (!(entity instanceof AbstractVillager trader) || trader.isBaby()) return false;
        if (trader instanceof Villager villager) {
            var profession = villager.getVillagerData().profession();
            if (profession.is(VillagerProfession.NONE) || profession.is(VillagerProfession.NITWIT)) return false;
        }
        Player busy = trader.getTradingPlayer();
        if (busy != null && busy != player) return false;
        return !trader.getOffers().isEmpty();
    }

    /** Ends a call and closes its trade window if one is open. */
    private static void end(MinecraftServer server, UUID id, Call call) {
        CALLS.remove(id);
        closeTrade(server, id, call);
    }

    private static void closeTrade(MinecraftServer server, UUID id, Call call) {
        if (!call.trading) return;
        call.trading = false;
        ServerPlayer player = server.getPlayerList().getPlayer(call.player);
        if (Roster.find(server, id) instanceof AbstractVillager trader && player != null
                && trader.getTradingPlayer() == player) {
            // Closing the menu also releases the trader (the menu's removal clears its customer).
            if (player.containerMenu instanceof MerchantMenu) player.closeContainer();
            trader.setTradingPlayer(null);
        }
    }

    /** The soldier stands still while it talks. */
    private static void hold(Entity entity) {
        if (entity instanceof Mob mob && mob.isAlive()) mob.getNavigation().stop();
    }

    private static void reply(ServerPlayer player, UUID id, boolean answered, boolean canTrade, String line) {
        Net.send(player, new Packets.CallS2C(id, answered, canTrade, line));
    }
}

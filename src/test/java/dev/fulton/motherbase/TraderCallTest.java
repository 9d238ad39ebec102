package dev.fulton.motherbase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dev.fulton.motherbase.client.ClientNet;
import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.net.Packets;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.Soldier;
import dev.fulton.motherbase.roster.TraderCall;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** T8 server half: a commander calls a trader soldier at Mother Base over the codec and trades from afar. */
class TraderCallTest {
    @TempDir static Path dir;
    static Launcher game;
    static final List<Packets.CallS2C> replies = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
        var sink = game.player.connection.sink;
        game.player.connection.sink = packet -> {
            if (packet instanceof ClientboundCustomPayloadPacket(Packets.CallS2C call)) replies.add(call);
            sink.accept(packet);
        };
    }

    /** The codec action as the client sends it; returns the server's answer. */
    private static Packets.CallS2C codec(UUID id, String action) {
        int before = replies.size();
        ClientNet.send(new Packets.CallC2S(id, action));
        game.tick();
        assertEquals(before + 1, replies.size(), "one answer to " + action);
        return replies.getLast();
    }

    @Test
    void callTradeFromAfarAndHangUp() {
        ServerPlayer player = game.player;
        ServerLevel field = player.level();
        Villager farmer = (Villager) EntityTypes.VILLAGER.create(field, EntitySpawnReason.COMMAND);
        farmer.setVillagerData(new VillagerData(VillagerProfession.holder(VillagerProfession.FARMER), 1));
        farmer.getOffers().add(new MerchantOffer(new ItemStack(ModItems.balloon), new ItemStack(ModItems.rope)));
        farmer.setPos(player.position());
        field.addFreshEntity(farmer);
        // Lifted straight away: a device click on a trader opens its trades first.
        TranqSleep.hit(farmer, null);
        assertTrue(BalloonLift.extract(player, farmer), "lifted");
        for (int i = 0; i < 1200 && Roster.get(game.server).countStatus(Soldier.BASE) == 0; i++) game.tick();
        Soldier soldier = Roster.get(game.server).soldiers.getFirst();
        assertEquals(Soldier.BASE, soldier.status, "farmer at base");
        UUID id = soldier.id;
        for (int i = 0; i < 800 && TranqSleep.isAsleep((Villager) Roster.find(game.server, id)); i++) game.tick();

        Packets.CallS2C answer = codec(id, TraderCall.CALL);
        assertTrue(answer.answered() && answer.canTrade(), answer.line());
        assertTrue(TraderCall.onCall(id), "on call");

        answer = codec(id, TraderCall.TRADE);
        Villager trader = (Villager) Roster.find(game.server, id);
        assertTrue(MotherBase.isHome(trader.level()), "trader at base");
        assertInstanceOf(MerchantMenu.class, player.containerMenu, answer.line());
        assertSame(player, trader.getTradingPlayer());
        game.tick(40);
        assertInstanceOf(MerchantMenu.class, player.containerMenu, "stays open from another dimension");

        answer = codec(id, TraderCall.HANGUP);
        assertFalse(answer.answered(), "hung up");
        assertFalse(TraderCall.onCall(id), "call over");
        assertFalse(player.containerMenu instanceof MerchantMenu, "window closed");
        assertNull(trader.getTradingPlayer(), "trader free");

        ServerPlayer other = new ServerPlayer(game.server, field, "Other", UUID.randomUUID());
        TraderCall.handle(other, id, TraderCall.CALL);
        assertFalse(TraderCall.onCall(id), "no call for a stranger");
        assertTrue(other.connection.sent.stream().anyMatch(p -> p instanceof ClientboundCustomPayloadPacket(Packets.CallS2C c)
                && !c.answered() && c.line().equals("That record is not yours.")), "stranger told");
    }
}

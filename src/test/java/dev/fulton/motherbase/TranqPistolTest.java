/*
 * Fires the tranquilizer pistol at a pig six blocks ahead and follows the hit on server and
 * client. The dart must appear and the pistol must cool down. The pig must fall asleep with AI
 * paused and a 0.2 box, a client ragdoll body must appear, and a dart pin packet must be sent. At
 * exactly 599 ticks after the hit the pig must still sleep. One tick later it must be awake with
 * AI and full box back, a ragdoll clear packet sent and the client body gone.
 */
package dev.fulton.motherbase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import de.sarocesch.sarosmobragdoll.client.ClientRagdollManager;
import dev.fulton.motherbase.client.SarosBodyAccess;
import dev.fulton.motherbase.extract.TranqDart;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.net.Packets;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** F1: the tranquilizer pistol fires a dart; the hit mob sleeps and wakes 600 ticks after the hit. */
class TranqPistolTest {
    @TempDir static Path dir;

    /**
     * Searches the client ragdoll manager for a body that is not removed and whose source id, read
     * through SarosBodyAccess, equals id.
     */
    private static boolean body(int id) {
        return ClientRagdollManager.get().ragdolls().stream().anyMatch(b -> !b.isRemoved() && ((SarosBodyAccess) (Object) b).fulton$sourceId() == id);
    }

    @Test
    void dartPutsMobToSleepUntil600TicksAfterTheHit() throws Exception {
        // true also starts a client, which the ragdoll checks need.
        Launcher game = Launcher.start("fabric", true, dir);
        ServerPlayer player = game.player;
        List<CustomPacketPayload> sent = new ArrayList<>();
        var sink = player.connection.sink;
        // Records every custom payload sent to the player, then passes each packet on to the
        // original sink.
        player.connection.sink = packet -> {
            if (packet instanceof ClientboundCustomPayloadPacket(var payload)) sent.add(payload);
            sink.accept(packet);
        };
        ServerLevel level = player.level();
        Mob pig = (Mob) EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
        pig.setPos(player.getX(), player.getY(), player.getZ() + 6);
        level.addFreshEntity(pig);
        // Yaw 0 faces +z toward the pig, and a pitch of 10 aims slightly downward.
        player.setYRot(0);
        player.setXRot(10);
        ItemStack pistol = new ItemStack(ModItems.tranqPistol);
        player.setItemInHand(InteractionHand.MAIN_HAND, pistol);
        player.gameMode.useItem(player, level, pistol, InteractionHand.MAIN_HAND);

        TranqDart dart = null;
        // Checks within 8 blocks of the player after each tick, for up to 12 ticks, for the fired
        // dart.
        for (int i = 0; i < 12 && dart == null; i++) {
            game.tick();
            dart = level.getEntitiesOfClass(TranqDart.class, player.getBoundingBox().inflate(8), d -> true).stream().findFirst().orElse(null);
        }
        assertNotNull(dart, "the held pistol fired a dart");
        assertTrue(player.getCooldowns().isOnCooldown(pistol), "pistol cooling down");
        // Gives the dart up to 20 more ticks to reach the pig.
        for (int i = 0; i < 20 && !TranqSleep.isAsleep(pig); i++) game.tick();
        assertTrue(TranqSleep.isAsleep(pig), "pig asleep");
        // The first tick on which sleep is seen counts as the hit, and the wake time is measured
        // from it.
        long hit = level.getGameTime();
        assertTrue(dart.isRemoved(), "dart spent on the hit");
        assertTrue(pig.isNoAi(), "paused");
        assertEquals(0.2f, pig.getBbWidth(), 1e-6, "small box");
        assertTrue(body(pig.getId()), "ragdoll spawned on the client");
        assertTrue(sent.stream().anyMatch(p -> p instanceof Packets.DartPinS2C pin && pin.mob().equals(pig.getUUID())), "dart pin sent");

        while (level.getGameTime() < hit + 599) game.tick();
        assertTrue(TranqSleep.isAsleep(pig), "still asleep at 599");
        game.tick();
        assertFalse(TranqSleep.isAsleep(pig), "awake at 600");
        assertFalse(pig.isNoAi(), "AI back");
        assertTrue(pig.getBbWidth() > 0.2f, "full box");
        assertTrue(sent.stream().anyMatch(p -> p instanceof Packets.RagdollClearS2C c && c.entityId() == pig.getId()), "ragdoll clear sent");
        assertFalse(body(pig.getId()), "ragdoll gone on the client");
    }
}

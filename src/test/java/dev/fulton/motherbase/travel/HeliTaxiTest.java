/*
 * Exercises the helicopter taxi in one Fabric game shared by three tests run in a fixed order:
 * summoning, waiting and timing out in the field; boarding, the screen fade and arrival at Mother
 * Base; then the return drop-off and the spawn fallback. The order matters because boardFliesHome
 * leaves the player at Mother Base and leaveBaseByDropOff asserts it starts there. summon sends
 * the client's visit action, ticks once and insists on exactly one craft in the box that crafts
 * searches, and said reads the newest system message.
 */
package dev.fulton.motherbase.travel;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.client.FultonClient;
import dev.fulton.motherbase.client.HeliFade;
import dev.fulton.motherbase.roster.Roster;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HeliTaxiTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
    }

    static List<Helicopter> crafts(ServerLevel level) {
        // Counts only helicopters within 200 blocks of the origin horizontally and between Y -64
        // and 320; the filter accepts every one inside that box.
        return level.getEntitiesOfClass(Helicopter.class, new AABB(-200, -64, -200, 200, 320, 200), h -> true);
    }

    static String said() {
        return game.player.systemMessages.getLast().getString();
    }

    static Helicopter summon() {
        FultonClient.action("visit");
        game.tick();
        List<Helicopter> all = crafts(game.player.level());
        // Exactly one, so a repeat call must replace the earlier craft rather than add a second.
        assertEquals(1, all.size(), "one taxi in the field");
        return all.getFirst();
    }

    @Test @Order(1)
    void taxiComesWaitsAndLeaves() {
        game.player.snapTo(0.5, 64, 0.5, 0, 0);
        Helicopter first = summon();
        assertEquals("A helicopter is coming in from the sky.", said());
        assertEquals(Helicopter.INBOUND, first.phase(), "descending");
        assertEquals(game.player.getUUID(), first.owner());
        game.tick(20);
        Helicopter heli = summon();
        assertTrue(first.isRemoved(), "a second call replaces the descending craft");
        // With the tick inside summon, the second craft has had 110 ticks by now and must be
        // waiting 11 blocks ahead of the player, who faces yaw 0 (positive Z).
        game.tick(109);
        assertEquals(Helicopter.WAIT, heli.phase(), "down and waiting");
        assertEquals(new Vec3(0.5, 64, 11.5), heli.position());
        assertTrue(said().startsWith("The helicopter is down."));
        // 399 ticks and then one more bracket the wait limit: still waiting after 399, leaving on
        // the 400th.
        game.tick(399);
        assertEquals(Helicopter.WAIT, heli.phase(), "still waits at 399");
        game.tick();
        assertEquals(Helicopter.LEAVE, heli.phase(), "leaves after 400 unused ticks");
        game.tick(118);
        assertTrue(heli.isRemoved(), "flown off");
    }

    @Test @Order(2)
    void boardFliesHome() {
        game.player.snapTo(0.5, 64, 0.5, 0, 0);
        Helicopter heli = summon();
        game.tick(110);
        game.player.interactOn(heli, InteractionHand.MAIN_HAND, heli.position());
        assertEquals("Taking off.", said());
        assertSame(heli, game.player.getVehicle(), "seated");
        List<Float> fade = new ArrayList<>();
        // Entry i holds the darkness after i + 1 ticks since boarding: 0 through index 33, 1/18 at
        // 34, fully black at 56, 25/26 at 57 once at base, and 0 by the last of the 85 entries.
        for (int i = 0; i < 58 + 27; i++) {
            game.tick();
            fade.add(HeliFade.darkness);
        }
        assertEquals(0f, fade.get(33), "clear until age 34");
        assertEquals(1f / 18, fade.get(34), 1e-6, "fading");
        assertEquals(1f, fade.get(56), "black before arrival");
        assertEquals(25f / 26, fade.get(57), 1e-6, "fading in at base");
        assertEquals(0f, fade.getLast(), "clear at base");
        ServerLevel base = MotherBase.level(game.server);
        assertSame(base, game.player.level(), "at Mother Base");
        assertSame(base, game.client.level.source(), "the client shows Mother Base");
        assertEquals(6.5, game.player.getX(), 1e-9);
        assertEquals(87.8, game.player.getZ(), 1e-9);
        assertTrue(game.player.systemMessages.stream().anyMatch(m -> m.getString().equals("Welcome to Mother Base.")));
        assertTrue(heli.isRemoved());
        Helicopter parked = crafts(base).getFirst();
        assertEquals(Helicopter.PARK, parked.phase(), "parked craft on the pad");
        // The return point saved on boarding is the field landing, hence the overworld and Z 11.5.
        var anchor = Roster.get(game.server).anchors.getFirst();
        assertEquals("minecraft:overworld", anchor.dimension);
        assertEquals(11.5, anchor.z, 1e-9, "return point is the landing");
    }

    @Test @Order(3)
    void leaveBaseByDropOff() {
        assertTrue(MotherBase.isHome(game.player.level()), "starts at base (after boardFliesHome)");
        FultonClient.action("return");
        game.tick();
        assertEquals("Heading back to the field.", said());
        // With the tick above, 59 ticks, enough for the same 58-tick flight seen in
        // boardFliesHome.
        game.tick(58);
        assertEquals("Returned to the field.", said());
        ServerLevel field = game.server.overworld();
        assertSame(field, game.player.level());
        assertSame(field, game.client.level.source(), "the client shows the field");
        assertTrue(crafts(MotherBase.level(game.server)).isEmpty(), "parked craft gone");
        Helicopter drop = crafts(field).getFirst();
        assertTrue(drop.goodbye() && drop.phase() == Helicopter.INBOUND, "drop-off craft descending");
        assertSame(drop, game.player.getVehicle(), "rides the drop-off");
        game.tick(111);
        assertNull(game.player.getVehicle(), "set down");
        // Z 16.5 is 5 blocks beyond the recorded return point's Z of 11.5.
        assertTrue(game.player.position().distanceTo(new Vec3(0.5, 64, 16.5)) < 1e-4, "5 ahead of the return point");
        assertEquals(Helicopter.LEAVE, drop.phase());
        // No return point: the tablet's return sends the player to the spawn.
        game.player.snapTo(40.5, 64, 40.5, 0, 0);
        FultonClient.action("return");
        game.tick();
        // Checked after a single tick, so without a return point the move to spawn happens within
        // that tick.
        assertEquals(new Vec3(0.5, 64, 0.5), game.player.position(), "spawn");
    }
}

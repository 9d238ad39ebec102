/*
 * Starts one Fabric game for the class and checks two client effects in a live world. Riding a
 * waiting helicopter should switch to the detached third-person view and put the camera inside the
 * cabin. After 44 ticks of flight, a full-screen dark fill should be drawn and the camera should
 * stay locked to the interpolated cabin. A wormhole portal should start exactly one looping hum
 * that follows the portal's height and stops when the portal is discarded. Both tests share the
 * same game and player, so entities added by one stay in the world for the other.
 */
package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;
import dev.fulton.motherbase.extract.*;
import dev.fulton.motherbase.travel.Helicopter;
import java.nio.file.Path;
import net.minecraft.client.CameraType;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** C6 helicopter camera and fade; C7 wormhole hum (CarryOn's hidden drawing: RagdollMouseTest). */
class HeliViewHumTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll static void start() throws Exception {
        // The temporary directory is static so it exists before this @BeforeAll runs and the game
        // is started once for all tests.
        game = Launcher.start("fabric", true, dir);
    }

    @Test
    void ridingPutsTheCameraInTheCabinAndTheFlightFadesOut() {
        var p = game.player;
        Helicopter heli = new Helicopter(p.level());
        heli.place(p.getX() + 3, p.getY(), p.getZ(), 40f, p.getUUID(), Helicopter.WAIT);
        p.level().addFreshEntity(heli);
        p.interactOn(heli, InteractionHand.MAIN_HAND, heli.position());
        game.tick();
        assertEquals(CameraType.THIRD_PERSON_BACK, game.client.options.getCameraType(), "detached view");
        game.client.renderFrame(0f);
        var rel = game.client.getCamera().position().subtract(heli.position());
        // The cabin box is measured from the helicopter origin: 1.15 to 2.0 blocks up and at most
        // 1.52 blocks away horizontally.
        assertTrue(rel.y >= 1.15 && rel.y <= 2.0 && Math.hypot(rel.x, rel.z) <= 1.52, "camera in the cabin: " + rel);
        assertTrue(game.client.renderGui(0, 0).fills.isEmpty(), "no fade at take-off");
        game.tick(44);
        // A fill counts as the fade only if it spans the whole GUI, its alpha byte is above 0x40
        // and its RGB bits are all zero, which is black.
        assertTrue(game.client.renderGui(0, 0).fills.stream().anyMatch(f -> f.x1() == game.client.guiWidth()
                && f.y1() == game.client.guiHeight() && f.color() >>> 24 > 0x40 && (f.color() & 0xFFFFFF) == 0), "CutsceneS2C fades to black");
        game.client.renderFrame(0f);
        // The camera offset from the cabin drawn at partial tick 0 must equal the offset at
        // partial tick 1 within 1e-4, while the helicopter rose more than 0.3 between yo and getY.
        var rel0 = game.client.getCamera().position().subtract(heli.getPosition(0f));
        game.client.renderFrame(1f);
        assertTrue(heli.getY() - heli.yo > 0.3, "climbing");
        assertEquals(0, rel0.distanceTo(game.client.getCamera().position().subtract(heli.position())), 1e-4, "camera moves with the drawn cabin");
    }

    @Test
    void wormholeHumsAndFollowsItsPortal() {
        var p = game.player;
        WormholePortal portal = new WormholePortal(p.level());
        portal.sync(p.getX() + 6, p.getY() + 8, p.getZ(), 2f);
        p.level().addFreshEntity(portal);
        var sounds = game.client.getSoundManager();
        // Counted from the current size because the shared sound manager may already hold sounds
        // from the other test.
        int before = sounds.played.size();
        game.client.renderFrame(0f);
        // A second frame is rendered so that a duplicate hum for the same portal would show up in
        // the count.
        game.client.renderFrame(0.5f);
        assertEquals(before + 1, sounds.played.size(), "one hum per portal");
        var hum = (AbstractSoundInstance) sounds.played.get(before);
        assertTrue(hum.getSound().location().toString().equals("fulton:wormhole_loop") && sounds.isActive(hum) && hum.isLooping(), "hum loops");
        portal.sync(p.getX() + 6, p.getY() + 12, p.getZ(), 2f);
        game.tick();
        assertEquals(portal.getY(), hum.getY(), 1e-6, "follows the portal");
        portal.discard();
        game.tick();
        assertFalse(sounds.isActive(hum), "stops with the portal");
    }
}

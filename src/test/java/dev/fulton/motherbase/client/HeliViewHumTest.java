package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.extract.WormholePortal;
import dev.fulton.motherbase.travel.Helicopter;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphicsExtractor.Fill;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;
import tschipp.carryon.client.render.CarriedObjectRender;
import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;
import tschipp.carryon.common.carry.PickupHandler;

/** C6 helicopter camera and fade; C7 wormhole hum and CarryOn's own carried drawing hidden. */
class HeliViewHumTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
    }

    static List<Fill> screenFills() {
        return game.client.renderGui(0, 0).fills.stream().filter(f -> f.x0() == 0 && f.y0() == 0
                && f.x1() == game.client.guiWidth() && f.y1() == game.client.guiHeight()).toList();
    }

    @Test
    void ridingPutsTheCameraInTheCabinAndTheFlightFadesOut() {
        var p = game.player;
        Helicopter heli = new Helicopter(p.level());
        heli.place(p.getX() + 3, p.getY(), p.getZ(), 40f, p.getUUID(), Helicopter.WAIT);
        p.level().addFreshEntity(heli);
        p.interactOn(heli, InteractionHand.MAIN_HAND, heli.position());
        game.tick();
        assertSame(heli, game.client.player.getVehicle(), "aboard");
        assertEquals(CameraType.THIRD_PERSON_BACK, game.client.options.getCameraType(), "detached view while aboard");
        game.client.renderFrame(0f);
        var rel = game.client.getCamera().position().subtract(heli.position());
        assertTrue(rel.y >= 1.15 && rel.y <= 2.0, "camera at cabin height: " + rel);
        assertTrue(Math.hypot(rel.x, rel.z) <= 1.52, "camera inside the cabin, not 4 blocks behind: " + rel);
        assertTrue(screenFills().isEmpty(), "no fade at take-off");
        game.tick(44);
        List<Fill> fade = screenFills();
        assertEquals(1, fade.size(), "CutsceneS2C darkens the screen");
        assertTrue(fade.get(0).color() >>> 24 > 0x40 && (fade.get(0).color() & 0xFFFFFF) == 0, "black, partly faded");
    }

    @Test
    void wormholeHumsAndFollowsItsPortal() {
        var p = game.player;
        WormholePortal portal = new WormholePortal(p.level());
        portal.sync(p.getX() + 6, p.getY() + 8, p.getZ(), 2f);
        p.level().addFreshEntity(portal);
        var sounds = game.client.getSoundManager();
        int before = sounds.played.size();
        game.client.renderFrame(0f);
        game.client.renderFrame(0.5f);
        assertEquals(before + 1, sounds.played.size(), "one hum per portal");
        var hum = (AbstractSoundInstance) sounds.played.get(before);
        assertEquals("fulton:wormhole_loop", hum.getSound().location().toString(), "the wormhole loop");
        assertTrue(sounds.isActive(hum) && hum.isLooping(), "looping");
        portal.sync(p.getX() + 6, p.getY() + 12, p.getZ(), 2f);
        game.tick();
        assertEquals(portal.getY(), hum.getY(), 1e-6, "the hum follows the portal");
        portal.discard();
        game.tick();
        assertFalse(sounds.isActive(hum), "stops with the portal");
    }

    @Test
    void carryOnsOwnDrawingOfACarriedMobHidden() {
        var p = game.player;
        Cow cow = EntityTypes.COW.create(p.level(), EntitySpawnReason.COMMAND);
        cow.setPos(p.getX() + 1, p.getY(), p.getZ());
        p.level().addFreshEntity(cow);
        TranqSleep.hit(cow, null);
        p.setShiftKeyDown(true);
        assertTrue(PickupHandler.tryPickupEntity(p, cow, e -> true), "carrying the sleeping cow");
        CarriedObjectRender.DRAWN.clear();
        assertFalse(CarriedObjectRender.draw(game.client.player, new PoseStack(), 0xF000F0, 0f, new SubmitNodeCollector(), false),
                "a carried entity is left to its ragdoll");
        assertTrue(CarriedObjectRender.DRAWN.isEmpty(), "CarryOn drew nothing");
        p.setShiftKeyDown(false);
        CarryOnDataManager.setCarryData(p, new CarryOnData(new CompoundTag()));
    }
}

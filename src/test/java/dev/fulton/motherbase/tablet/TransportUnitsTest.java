/*
 * Runs one recruited zombie through the whole transport-unit cycle in a single static Forge game:
 * it is extracted and awaited at base, assigned with the tablet's Ride toggle, mounted and
 * steered, left alone until it returns to its post, then released. assertPosted checks the post
 * after assignment and again after the unit is abandoned. Each step relies on the state the
 * earlier ones leave behind.
 */
package dev.fulton.motherbase.tablet;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.client.DeployScreen;
import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.Soldier;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

@Tag("forge")
class TransportUnitsTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("forge", true, dir);
    }

    @Test
    void assignRideAndReturnToPost() {
        ServerPlayer p = game.player;
        var ow = game.server.overworld();
        LivingEntity zombie = EntityTypes.ZOMBIE.create(ow, EntitySpawnReason.COMMAND);
        zombie.setPos(4.5, 64, 4.5);
        ow.addFreshEntity(zombie);
        TranqSleep.hit(zombie, Vec3.ZERO);
        assertTrue(BalloonLift.extract(p, zombie), "extract");
        Soldier s = Roster.findSoldier(game.server, zombie.getUUID());
        // Polls for up to 400 ticks and stops once the status reads base; the assertion below
        // reports a timeout directly instead of letting later steps fail obscurely.
        for (int t = 0; t < 400 && !"base".equals(s.status); t++) game.tick();
        assertEquals("base", s.status, "at base");

        // Assign it on the tablet.
        DeployScreen screen = Tablet.open(game);
        // Kept because the hand is emptied before mounting and this same stack is put back for the
        // release.
        ItemStack tablet = p.getMainHandItem();
        Tablet.button(screen, "Ride: off").onPress();
        game.tick();
        assertTrue(Tablet.said(game, s.codename + " is your transport unit. It waits on the deck by the helipad."), "assigned");
        // Result unused: Tablet.button fails the test when no label starts with the prefix, so
        // this asserts the toggle now reads Ride: on.
        Tablet.button(screen, "Ride: on");
        Tablet.button(screen, "Done").onPress();
        Mob mob = (Mob) Roster.find(game.server, s.id);
        var home = MotherBase.level(game.server);
        int feet = Roster.discoverFeet(home, Roster.get(game.server));
        assertPosted(mob, feet);

        // Ride it west across the deck, then get off.
        game.command(p, "/fulton visit");
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(InteractionResult.SUCCESS, p.interactOn(mob, InteractionHand.MAIN_HAND, mob.position()), "mounts");
        assertSame(mob, p.getVehicle(), "riding");
        assertSame(p, mob.getControllingPassenger(), "rider steers");
        // Yaw 80 is close to due west (90, toward negative X) and zza = 1 is forward input, so
        // after 20 ticks the unit should share the rider's yaw and sit more than 3 blocks west of
        // the post's X of 24.5.
        p.setYRot(80);
        p.zza = 1;
        game.tick(20);
        assertEquals(80, mob.getYRot(), 1e-3, "turns with the rider");
        assertTrue(mob.getX() < 24.5 - 3, "driven west: " + mob.getX());
        p.zza = 0;
        // Sneak is held for one tick to dismount, then released so the player is not left
        // crouching.
        p.setShiftKeyDown(true);
        game.tick();
        p.setShiftKeyDown(false);
        assertNull(p.getVehicle(), "got off");

        // Left alone out of its commander's sight, it goes back to its post.
        MotherBase.leave(p);
        game.tick(240);
        assertPosted(mob, feet);

        // Released on the tablet: back on regular duty.
        p.setItemInHand(InteractionHand.MAIN_HAND, tablet);
        p.gameMode.useItem(p, p.level(), tablet, InteractionHand.MAIN_HAND);
        game.tick();
        Tablet.button((DeployScreen) game.client.gui.screen(), "Ride: on").onPress();
        game.tick();
        assertTrue(Tablet.said(game, s.codename + " is back on regular duty."), "released");
        // Fails if the transport flag is still set or the mob's AI is still off.
        assertFalse(s.transport || mob.isNoAi(), "regular duty");
    }

    /**
     * The post is X 24.5, Z 93.5 at the discovered feet height, facing yaw 90; the 1e-6 tolerances
     * demand exact placement.
     */
    private static void assertPosted(Mob mob, int feet) {
        assertEquals(24.5, mob.getX(), 1e-6, "post x");
        assertEquals(93.5, mob.getZ(), 1e-6, "post z");
        assertEquals(feet, mob.getY(), 1e-6, "post y");
        assertEquals(90, mob.getYRot(), 1e-6, "faces west");
        assertTrue(mob.isNoAi(), "waits");
    }
}

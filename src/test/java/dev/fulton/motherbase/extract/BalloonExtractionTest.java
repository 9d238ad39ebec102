/*
 * Lifts mobs with the Fulton device in one Fabric game that is started once for the whole class,
 * then checks the roster, the soldier's status and the chat messages that result. A helper spawns
 * mobs and can put them to sleep with a tranquilizer hit. Another helper hands the player a fresh
 * device and uses it on a mob. Results are read back from the roster and from the player's latest
 * system message. Both tests share one world, so their mobs are spawned at different coordinates.
 */
package dev.fulton.motherbase.extract;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.*;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.roster.*;
import java.nio.file.Path;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class BalloonExtractionTest {
    /**
     * Static, so a single temporary directory holds the game files for both tests.
     */
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        // The game starts once, so state set by one test, such as a blacklist entry, stays for the
        // other.
        game = Launcher.start("fabric", false, dir);
    }

    static <T extends Mob> T spawn(EntityType<T> type, double x, double z, boolean asleep) {
        ServerLevel level = game.server.overworld();
        T mob = type.create(level, EntitySpawnReason.EVENT);
        mob.setPos(x, 64, z);
        level.addFreshEntity(mob);
        // Sleep is applied after the mob has joined the level. The device refuses awake mobs,
        // which the second test relies on.
        if (asleep) TranqSleep.hit(mob, Vec3.ZERO);
        return mob;
    }

    static InteractionResult device(Mob mob) {
        // Clearing the cooldown first means a repeated use, like the second use on the pig,
        // reaches the device's own checks rather than being blocked by the earlier use.
        game.player.getCooldowns().removeCooldown(new ItemStack(ModItems.fultonDevice));
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.fultonDevice));
        // The interaction targets the mob's own position with the main hand.
        return game.player.interactOn(mob, InteractionHand.MAIN_HAND, mob.position());
    }

    static String last() {
        // Every check reads only the newest system message, so each assertion must come right
        // after the action that produced that message.
        return game.player.systemMessages.getLast().getString();
    }

    @Test
    void deviceLiftsSleepingMobToMotherBase() {
        Mob zombie = spawn(EntityTypes.ZOMBIE, 3.5, 0.5, true);
        assertEquals(InteractionResult.SUCCESS, device(zombie), "lift starts");
        Soldier soldier = Roster.get(game.server).byId(zombie.getUUID());
        assertNotNull(soldier, "on the roster");
        assertFalse(soldier.codename.isEmpty(), "codename");
        assertEquals("transit", soldier.status);
        assertEquals("Fulton away, " + soldier.codename + ".", last());
        // The test expects the flight to finish within 230 ticks.
        game.tick(230);
        assertEquals("base", soldier.status, "arrived");
        // find returns the live entity, and its level shows where the soldier now is.
        var placed = Roster.find(game.server, zombie.getUUID());
        assertTrue(placed != null && MotherBase.isHome(placed.level()), "at Mother Base");
        assertEquals(soldier.codename + " reached Mother Base.", last());
    }

    @Test
    void refusalsAndShotDownBeforeLiftoff() {
        device(spawn(EntityTypes.PIG, -3.5, 0.5, false));
        assertEquals("They're awake. Tranquilize them first.", last());
        // This change to the shared config also affects any later test that uses the same game.
        FultonConfig.get().blacklist.add("minecraft:cow");
        Mob cow = spawn(EntityTypes.COW, -3.5, 3.5, true);
        device(cow);
        assertEquals("That mob cannot be extracted.", last());
        assertNull(Roster.get(game.server).byId(cow.getUUID()), "blacklisted not enrolled");
        Mob pig = spawn(EntityTypes.PIG, -3.5, -3.5, true);
        assertEquals(InteractionResult.SUCCESS, device(pig), "first lift");
        device(pig);
        assertEquals("A balloon is already on that mob.", last());
        // Five ticks puts the pig partway into the lift, before liftoff.
        game.tick(5);
        // An awake zombie hits the pig, and the balloon is expected to be shot down on the next
        // tick.
        spawn(EntityTypes.ZOMBIE, -5.5, -3.5, false).doHurtTarget(game.server.overworld(), pig);
        game.tick(1);
        assertEquals("The balloon was shot down before liftoff.", last());
        // The pig was enrolled by this lift, so losing the balloon takes it back off the roster.
        assertNull(Roster.get(game.server).byId(pig.getUUID()), "fresh recruit dropped");
        assertFalse(BalloonLift.isBusy(pig.getUUID()), "job ended");
    }
}

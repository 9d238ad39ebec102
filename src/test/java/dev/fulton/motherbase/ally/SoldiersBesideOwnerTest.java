/*
 * Drives a zombie that is recorded as a deployed soldier of the test player through combat and
 * following, on Forge. It must pick a nearby monster over a cow, drop its target once the foe is
 * gone, take up whatever its owner attacks, and keep up with the owner by teleporting or walking.
 * The Soldier record is added to the roster data before Roster.decorate is called on the mob.
 */
package dev.fulton.motherbase.ally;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.RosterData;
import dev.fulton.motherbase.roster.Soldier;
import java.nio.file.Path;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

@Tag("forge")
class SoldiersBesideOwnerTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("forge", false, dir);
        game.server.overworld().setDayTime(18000);
    }

    /**
     * Spawns at y 64 with the COMMAND reason; callers pass x and z at block centres.
     */
    static <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        ServerLevel field = game.server.overworld();
        T mob = type.create(field, EntitySpawnReason.COMMAND);
        mob.setPos(x, 64, z);
        field.addFreshEntity(mob);
        return mob;
    }

    @Test
    void deployedSoldierFightsAndFollows() {
        game.player.snapTo(0.5, 64, 0.5, 0, 0);
        Mob soldier = spawn(EntityTypes.ZOMBIE, 2.5, 0.5);
        RosterData data = Roster.get(game.server);
        Soldier record = new Soldier();
        record.id = soldier.getUUID();
        record.owner = game.player.getUUID();
        record.codename = "Ocelot";
        record.status = Soldier.DEPLOYED;
        data.soldiers.add(record);
        Roster.decorate(game.server, record, soldier);
        Mob cow = spawn(EntityTypes.COW, 4.5, 3.5);
        Mob zombie = spawn(EntityTypes.ZOMBIE, 7.5, 0.5);

        // The cow is nearer than the second zombie: about 3.6 blocks (dx 2, dz 3) against 5. Even
        // so, after eight ticks the monster must be the target.
        game.tick(8);
        assertSame(zombie, soldier.getTarget(), "the nearby monster, not the cow");
        game.tick(60);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the soldier hit it");
        zombie.discard();
        game.tick(8);
        assertNull(soldier.getTarget(), "no foe left");
        assertEquals(cow.getMaxHealth(), cow.getHealth(), "the cow was left alone");

        game.player.attack(cow);
        game.tick(8);
        assertSame(cow, soldier.getTarget(), "the owner's target");
        cow.discard();

        // The player lands 60 blocks away on x, beyond the 40-block range named in the message, so
        // the soldier has to be put beside the owner rather than walk there.
        game.player.snapTo(60.5, 64, 0.5, 0, 0);
        game.tick(8);
        assertTrue(soldier.distanceTo(game.player) < 2, "teleported beside the owner past 40 blocks");
        // This 12-block move stays inside that range, so within 100 ticks the soldier must close
        // the gap on foot.
        game.player.snapTo(60.5, 64, 12.5, 0, 0);
        game.tick(100);
        assertTrue(soldier.distanceTo(game.player) < 4, "walked after the owner");
        assertNull(soldier.getTarget(), "never targets its owner");
    }
}

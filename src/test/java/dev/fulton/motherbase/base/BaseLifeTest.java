/*
 * Exercises Mother Base upkeep over one Fabric game and then a second game in the same JVM. A
 * soldier stuck in transit is restored, recruits over the maxPresent cap are shelved, present
 * soldiers wander, and a stray far from the deck is brought back. The visit command refills the
 * base only up to the cap. villager and stranded are used by both worlds; stranded takes the
 * Launcher whose roster it should join.
 */
package dev.fulton.motherbase.base;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.Soldier;
import java.nio.file.Path;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class BaseLifeTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll static void start() throws Exception { game = Launcher.start("fabric", false, dir); }

    private static Villager villager(ServerLevel level, double x) {
        Villager v = EntityTypes.VILLAGER.create(level, EntitySpawnReason.EVENT);
        v.setPos(x, 64, 3);
        level.addFreshEntity(v);
        return v;
    }

    /** A soldier left "transit" by an interrupted lift. */
    private static Soldier stranded(Launcher game, Villager stuck) {
        // No gravity plus the "transit" status mimic a lift that never finished, and the test
        // later expects both to be undone.
        stuck.setNoGravity(true);
        Soldier lost = new Soldier();
        lost.id = stuck.getUUID();
        lost.owner = game.player.getUUID();
        lost.codename = "Soldier-12";
        lost.status = "transit";
        Roster.get(game.server).soldiers.add(lost);
        return lost;
    }

    @Test void soldiersWalkRoutesUnderTheCapAndTransitRecovers() throws Exception {
        var server = game.server;
        ServerLevel field = server.overworld();
        // With the cap at two, the three recruits in the loop below exceed it by one.
        FultonConfig.get().motherBase.maxPresent = 2;
        Villager stuck = villager(field, 20);
        Soldier lost = stranded(game, stuck);
        // Three recruits with room for two: the earliest is shelved.
        Villager[] crew = new Villager[3];
        for (int i = 0; i < 3; i++) {
            crew[i] = villager(field, 3 + i);
            TranqSleep.hit(crew[i], Vec3.ZERO);
            assertTrue(BalloonLift.recruit(game.player, crew[i]), "recruit " + i);
        }
        Soldier first = Roster.findSoldier(server, crew[0].getUUID());
        assertNull(Roster.find(server, first.id), "first shelved");
        Mob walker = (Mob) Roster.find(server, crew[1].getUUID());
        Mob stray = (Mob) Roster.find(server, crew[2].getUUID());
        stray.teleportTo(45, 135, 200);
        Vec3 from = walker.position();
        game.tick(80);
        assertEquals("deployed", lost.status, "transit recovered");
        assertFalse(stuck.isNoGravity(), "gravity back");
        // The regex matches names shaped like the "Soldier-12" given above, so this passes only if
        // the codename was changed to another form.
        assertFalse(lost.codename.matches("[A-Za-z]+-\\d+"), "codename migrated");
        assertTrue(walker.position().distanceTo(from) > 1, "walker moved");
        // The stray was put at z 200, which is 90 blocks from z 110. Ending inside the 79-block
        // radius means it was moved at least 11 blocks toward the point (45, 110) at deck height
        // 135.
        assertTrue(Math.hypot(stray.getX() - 45, stray.getZ() - 110) < 79 && Math.abs(stray.getY() - 135) < 2,
                "stray back on deck");
        // A visit fills the base up to the cap only.
        game.command(game.player, "/fulton visit");
        assertNull(Roster.find(server, first.id), "cap holds on visit");
        stray.discard();
        game.command(game.player, "/fulton visit");
        assertNotNull(Roster.find(server, first.id), "shelved one returns");

        // Another world opened in the same process recovers its own roster.
        server.halt(false);
        // The second world lives in a subfolder of the same temp dir and starts after the first
        // server halts; its own stranded soldier must be recovered by that server's ticks.
        Launcher second = Launcher.start("fabric", false, dir.resolve("second"));
        Villager stuckThere = villager(second.server.overworld(), 20);
        Soldier lostThere = stranded(second, stuckThere);
        second.tick(80);
        assertEquals("deployed", lostThere.status, "transit recovered in the second world");
        assertFalse(stuckThere.isNoGravity(), "gravity back in the second world");
    }
}

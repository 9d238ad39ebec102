/*
 * Checks that the recall action brings everything the player has deployed in the field back to
 * Mother Base. The test sets up one soldier that was lifted home and then deployed again, plus a
 * stone cube and a chest that are entered in DeployedRecords by hand. It then triggers recall
 * through the client action and checks the summary message. It also checks that a second recall
 * finds nothing, and that after the flights the soldier, structure and crate are all at base.
 */
package dev.fulton.motherbase.extract;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.base.*;
import dev.fulton.motherbase.client.FultonClient;
import dev.fulton.motherbase.roster.*;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

@Tag("forge")
class FieldRecallTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("forge", true, dir);
    }

    static String last() {
        return game.player.systemMessages.getLast().getString();
    }

    @Test
    void recallBringsSoldiersStructuresAndCratesHome() {
        ServerLevel field = game.server.overworld();
        UUID me = game.player.getUUID();
        // A soldier lifted home and deployed back to the field.
        Mob zombie = EntityTypes.ZOMBIE.create(field, EntitySpawnReason.EVENT);
        zombie.setPos(4.5, 64, 0.5);
        field.addFreshEntity(zombie);
        TranqSleep.hit(zombie, Vec3.ZERO);
        // extract returns true once the lift has started for a sleeping mob.
        assertTrue(BalloonLift.extract(game.player, zombie), "recruited");
        game.tick(230);
        Soldier soldier = Roster.get(game.server).byId(zombie.getUUID());
        // Sends the soldier back down two blocks from where it was picked up.
        BalloonLift.deploy(game.player, soldier, field, 6.5, 64, 0.5);
        // Gives the drop time to land, so the soldier's status reaches "deployed".
        game.tick(200);
        assertEquals("deployed", soldier.status, "in the field");
        // A structure and a crate set down in the field.
        for (int x = 10; x < 12; x++) for (int y = 64; y < 66; y++) for (int z = 10; z < 12; z++) {
            field.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
        }
        // Registers the cube by hand as a structure owned by the player, with its corner at
        // 10,64,10, so recall has a structure record to act on.
        DeployedRecords.add(game.server, DeployedRecords.Entry.structure(me, "minecraft:overworld", "Hut",
                10, 64, 10, 2, 2, 2, DeployedRecords.NO_HOME, DeployedRecords.NO_HOME, DeployedRecords.NO_HOME));
        BlockPos chest = new BlockPos(-10, 64, -10);
        field.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        // A cargo record of kind "block" points at the chest, so recall lifts it as a crate.
        DeployedRecords.add(game.server, DeployedRecords.Entry.cargo("block", me, "minecraft:overworld", "Chest",
                -10, 64, -10, 1, 1, 1, "minecraft:chest", ""));
        // The crate count is taken before recall, so the check afterwards only has to find one
        // more crate.
        int crates = CargoStorage.get(game.server).crates.size();

        FultonClient.action("recall");
        // One tick lets the server handle the action and send its reply.
        game.tick();
        assertEquals("Extracting 1 soldier, 1 structure and 1 crate.", last());
        // Run again straight away, recall finds nothing, which shows the records were removed as
        // soon as the first recall accepted them.
        FultonClient.action("recall");
        game.tick();
        assertEquals("Nothing deployed to extract.", last(), "records taken");
        // 400 ticks is the time allowed for all three flights to arrive.
        game.tick(400);
        assertEquals("base", soldier.status, "soldier home");
        assertTrue(MotherBase.isHome(Roster.find(game.server, soldier.id).level()), "soldier at Mother Base");
        assertTrue(field.getBlockState(chest).isAir(), "chest lifted");
        assertEquals(crates + 1, CargoStorage.get(game.server).crates.size(), "crate stored");
        // Only the cube's corner block is checked for removal.
        assertTrue(field.getBlockState(new BlockPos(10, 64, 10)).isAir(), "structure pulled");
        assertTrue(StructureYard.list(game.server).stream().anyMatch(k -> k.owner.equals(me) && k.name.equals("Hut")), "structure kept at base");
    }
}

/*
 * Starts one Fabric game for the class and checks two things around loading. A joining player is
 * put on a team. Display entities carrying the warehouse or cargo tags are removed when they are
 * read back from save data, while displays that a cargo lift spawns in the running game stay.
 * loadSaved is the shared helper: it round-trips a display through save data so that it enters the
 * level the way an entity from a saved chunk would.
 */
package dev.fulton.motherbase.ally;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.extract.CargoLift;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class JoinAndScrubTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", false, dir);
    }

    @Test
    void joiningPlayerIsInDiamondDogs() {
        // The team is read only after the player has had twenty ticks in the game.
        game.tick(20);
        PlayerTeam team = game.server.getScoreboard().getPlayersTeam(game.player.getScoreboardName());
        assertNotNull(team, "on a team a second after joining");
        assertEquals("Diamond Dogs", team.getDisplayName().getString());
        // The team name is "f" followed by the UUID without dashes, cut to 16 characters. For a
        // UUID starting 0a1b2c3d-4e5f-6071 it is "f0a1b2c3d4e5f607", which is the "f" plus the
        // first 15 hex digits.
        assertEquals(("f" + game.player.getUUID().toString().replace("-", "")).substring(0, 16), team.getName());
        assertFalse(team.isAllowFriendlyFire());
    }

    /** A display as an earlier run saved it with its chunk, read back into the level. */
    static Entity loadSaved(EntityType<? extends Display> type, String tag) {
        ServerLevel level = game.server.overworld();
        Display display = type.create(level, EntitySpawnReason.LOAD);
        display.setPos(3.5, 65, 3.5);
        display.addTag(tag);
        TagValueOutput out = TagValueOutput.createWithContext(new ProblemReporter.Collector(), level.registryAccess());
        display.save(out);
        // The entity is rebuilt from the saved output with the LOAD spawn reason, so the level
        // receives a freshly loaded entity rather than the display object created above; the
        // identity callback passes it through unchanged.
        Entity loaded = EntityType.loadEntityRecursive(TagValueInput.create(new ProblemReporter.Collector(),
                level.registryAccess(), out.buildResult()), level, EntitySpawnReason.LOAD, e -> e);
        level.addFreshEntity(loaded);
        return loaded;
    }

    @Test
    void staleDisplaysAreScrubbedOnLoad() {
        // Each check reads isRemoved right after loadSaved returns, with no ticks in between, so
        // the scrub has to happen while the entity is being added.
        assertTrue(loadSaved(EntityTypes.TEXT_DISPLAY, "fulton_warehouse").isRemoved(), "old warehouse display");
        assertTrue(loadSaved(EntityTypes.BLOCK_DISPLAY, "fulton_cargo").isRemoved(), "old cargo display");
        assertFalse(loadSaved(EntityTypes.BLOCK_DISPLAY, "other").isRemoved(), "untagged displays stay");

        ServerLevel level = game.server.overworld();
        BlockPos box = new BlockPos(10, 64, 10);
        level.setBlockAndUpdate(box, Blocks.STONE.defaultBlockState());
        // A lift made in this run spawns new displays tagged fulton_cargo within eight blocks of
        // the box, and the next assertion requires the scrub to leave them in place.
        assertTrue(CargoLift.extractBlock(game.player, level, box), "a cargo lift this run");
        assertFalse(level.getEntitiesOfClass(Display.class, new AABB(box).inflate(8),
                d -> d.entityTags().contains("fulton_cargo")).isEmpty(), "this run's cargo displays stay");
    }
}

/*
 * Proves that state survives a real stop and start. main runs the first session in a separate JVM,
 * and the test launches that JVM and waits for a clean exit. It then starts a new Launcher on the
 * same game folder. There it checks the helipad block, the single waiting helicopter and its
 * owner, the level the player is in, and the stone footprint of the lifted shed in the yard.
 */
package dev.fulton.motherbase.base;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.extract.Wormhole;
import dev.fulton.motherbase.net.Packets;
import dev.fulton.motherbase.travel.Helicopter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** A stop saves the levels' blocks and entities and the player's place; the next start on the same game folder reads them back. */
class RestartTest {
    /**
     * The field is not static, so each test run gets its own folder; the game folder and the
     * child's log both go inside it.
     */
    @TempDir Path dir;

    /** The first start, in a JVM of its own: the player calls a helicopter, goes to Mother Base, and the game stops while a wormhole lifts a shed. */
    public static void main(String[] args) throws Exception {
        Launcher game = Launcher.start("fabric", false, Path.of(args[0]));
        // The visit action goes through the packet handler first and the command second; the
        // restarted world is expected to hold exactly one helicopter owned by the player.
        Packets.action(game.player, "visit");
        game.command(game.player, "/fulton visit");
        // Nine stone blocks, x and z from 20 to 22 at y 64, give the wormhole a 3 by 3 patch to
        // lift.
        for (int x = 20; x <= 22; x++) for (int z = 20; z <= 22; z++) game.server.overworld().setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
        Wormhole.pull(game.server.overworld(), game.player.getUUID(), 20, 64, 20, 22, 64, 22, "Shed");
        // The halt comes after only twelve ticks, and System.exit then ends the child JVM with
        // status 0, which the test requires.
        game.tick(12);
        game.server.halt(false);
        System.exit(0);
    }

    @Test
    void restartKeepsTheDeckAndAHelicopter() throws Exception {
        Path log = dir.resolve("first.log"), game = Files.createDirectories(dir.resolve("game"));
        // The child JVM reuses this JVM's java binary and class path, plus the agent from the
        // fulton.agent property with the fabric argument. It receives the game folder as args[0],
        // and its output and errors both go to the log file.
        Process first = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("fulton.agent") + "=fabric", "-cp", System.getProperty("java.class.path"),
                RestartTest.class.getName(), game.toString()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try {
            // If the child runs past 120 seconds or exits non-zero, the failure message includes
            // the whole log; destroyForcibly in finally ends a child still running after a
            // timeout.
            assertTrue(first.waitFor(120, TimeUnit.SECONDS) && first.exitValue() == 0, "first start stopped:\n" + Files.readString(log));
        } finally {
            first.destroyForcibly();
        }

        Launcher again = Launcher.start("fabric", false, game);
        assertEquals("minecraft:gray_concrete", BuiltInRegistries.BLOCK.getKey(
                MotherBase.level(again.server).getBlockState(new BlockPos(6, 134, 95)).getBlock()).toString(), "the helipad deck is back");
        var crafts = again.server.overworld().getEntitiesOfClass(Helicopter.class, new AABB(-50, -64, -50, 50, 320, 50), h -> true);
        assertEquals(1, crafts.size(), "the called helicopter is back");
        assertEquals(Helicopter.WAIT, crafts.getFirst().phase(), "waits at its landing point");
        assertEquals(again.player.getUUID(), crafts.getFirst().owner());
        assertSame(MotherBase.level(again.server), again.player.level(), "the player is back at Mother Base");
        // orElseThrow fails the test if no kept structure is named Shed; the loop then expects
        // stone across the 3 by 3 footprint starting at the shed's stored corner.
        StructureYard.Kept shed = StructureYard.list(again.server).stream().filter(k -> k.name.equals("Shed")).findFirst().orElseThrow();
        for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) assertTrue(MotherBase.level(again.server)
                .getBlockState(new BlockPos(shed.x + x, shed.y, shed.z + z)).is(Blocks.STONE), "the shed lifted at the stop reached the yard");
    }
}

package dev.fulton.motherbase.base;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.net.Packets;
import dev.fulton.motherbase.travel.Helicopter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** A stop saves the levels' blocks and entities and the player's place; the next start on the same game folder reads them back. */
class RestartTest {
    @TempDir Path dir;

    /** The first start, in a JVM of its own: the player calls a helicopter, goes to Mother Base, and the game stops. */
    public static void main(String[] args) throws Exception {
        Launcher game = Launcher.start("fabric", false, Path.of(args[0]));
        Packets.action(game.player, "visit");
        game.command(game.player, "/fulton visit");
        game.server.halt(false);
        System.exit(0);
    }

    @Test
    void restartKeepsTheDeckAndAHelicopter() throws Exception {
        Path log = dir.resolve("first.log"), game = Files.createDirectories(dir.resolve("game"));
        Process first = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("fulton.agent") + "=fabric", "-cp", System.getProperty("java.class.path"),
                RestartTest.class.getName(), game.toString()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try {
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
    }
}

package dev.fulton.motherbase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.RosterData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** W5: at server start the base design, the animal platform and the warehouse shell stand in fulton:mother_base. */
class MotherBaseBuiltTest {
    @TempDir static Path dir;

    private static void at(ServerLevel level, String block, int x, int y, int z) {
        assertEquals("minecraft:" + block, BuiltInRegistries.BLOCK.getKey(level.getBlockState(new BlockPos(x, y, z)).getBlock()).toString(),
                x + "," + y + "," + z);
    }

    @Test
    void baseIsBuiltAtServerStart() throws Exception {
        Launcher game = Launcher.start("fabric", false, dir);
        ServerLevel base = MotherBase.level(game.server);
        assertNotNull(base, "mother_base dimension loaded");
        RosterData data = Roster.get(game.server);
        assertTrue(data.built, "built");
        assertEquals(8, data.layout, "layout");
        // The bundled deck under the helipad, the transport post and the scan column.
        at(base, "gray_concrete", 6, 134, 95);
        at(base, "gray_concrete", 24, 134, 93);
        at(base, "gray_concrete", 0, 134, 0);
        at(base, "water", -40, 62, -50);
        // The animal platform and its bridge.
        at(base, "sea_lantern", 156, 134, 84);
        at(base, "yellow_concrete", 96, 134, 116);
        at(base, "iron_bars", 96, 135, 114);
        // The warehouse shell with its open door.
        at(base, "sea_lantern", 25, 144, 47);
        at(base, "air", 37, 135, 72);
        at(base, "iron_block", 37, 139, 72);
        // The deck height is found again from the pasted design when unset.
        data.feetY = -1;
        assertEquals(135, Roster.discoverFeet(base, data), "deck feet");
    }
}

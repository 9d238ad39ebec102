/*
 * Follows two structures from the field into the Structure Yard and back out again with the
 * tablet. A stone slab and a basalt slab are pulled through the wormhole. The tablet's Structures
 * page marks both, and one click places them side by side near the clicked point. Before its piece
 * flies, one block of the wide structure is broken at base, and that gap must stay. The test ends
 * by checking exact block positions, that the yard is empty, and that the records hold each
 * structure's corner and width.
 */
package dev.fulton.motherbase.tablet;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.base.DeployedRecords;
import dev.fulton.motherbase.base.StructureYard;
import dev.fulton.motherbase.client.DeployScreen;
import dev.fulton.motherbase.extract.Wormhole;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class StructureDropTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
    }

    @Test
    void dropTwoStructuresSideBySide() {
        ServerPlayer p = game.player;
        var ow = game.server.overworld();
        // Two structures, 3 and 11 wide, sent to the Structure Yard through the wormhole.
        for (int x = -20; x <= -18; x++) for (int z = -20; z <= -18; z++) ow.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
        // Builds an 11×3 basalt slab spanning x -40..-30 and z -20..-18.
        for (int x = -40; x <= -30; x++) for (int z = -20; z <= -18; z++) ow.setBlock(new BlockPos(x, 64, z), Blocks.BASALT.defaultBlockState(), 3);
        // pull takes two opposite corners and a name, and returns STARTED once the transfer
        // begins.
        assertEquals(Wormhole.Pull.STARTED, Wormhole.pull(ow, p.getUUID(), -20, 64, -20, -18, 64, -18, "Small"));
        assertEquals(Wormhole.Pull.STARTED, Wormhole.pull(ow, p.getUUID(), -40, 64, -20, -30, 64, -18, "Wide"));
        // The same list is checked again at the end, so the test relies on it reflecting later
        // changes to the yard.
        List<StructureYard.Kept> yard = StructureYard.list(game.server);
        // Waits up to 600 ticks for both pieces to be kept.
        for (int t = 0; t < 600 && yard.size() < 2; t++) game.tick();
        assertEquals(2, yard.size(), "kept in the yard");

        DeployScreen screen = Tablet.open(game);
        ItemStack tablet = p.getMainHandItem();
        Tablet.button(screen, "Structures").onPress();
        Tablet.button(screen, "[ ] Small").onPress();
        Tablet.button(screen, "[ ] Wide").onPress();
        Tablet.button(screen, "Done").onPress();

        // The click is on a block at y 63, so the structures are built on y 64.
        BlockPos click = new BlockPos(5, 63, 5);
        var hit = new BlockHitResult(Vec3.atCenterOf(click), Direction.UP, click, false);
        tablet.useOn(new UseOnContext(game.client.player, InteractionHand.MAIN_HAND, hit));
        game.tick();
        assertTrue(Tablet.said(game, "Wormhole open. Small is coming through."), "small opens");
        assertTrue(Tablet.said(game, "Wormhole open. Wide is coming through."), "wide opens");
        // A pier block broken before its piece flies is not built.
        StructureYard.Kept wideKept = yard.stream().filter(k -> k.name.equals("Wide")).findFirst().orElseThrow();
        // Breaks the block of the kept wide structure at its stored coordinates in the Mother Base
        // level, before the deploy flies it.
        MotherBase.level(game.server).setBlock(new BlockPos(wideKept.x, wideKept.y, wideKept.z), Blocks.AIR.defaultBlockState(), 3);
        // 9 blocks is 3×3 for Small. Wide is 11×3 = 33, minus the one broken block, which gives
        // 32.
        for (int t = 0; t < 600 && !(Tablet.said(game, "Small is deployed (9 blocks).") && Tablet.said(game, "Wide is deployed (32 blocks).")); t++) game.tick();
        assertTrue(Tablet.said(game, "Small is deployed (9 blocks)."), "small built");
        assertTrue(Tablet.said(game, "Wide is deployed (32 blocks)."), "wide built");
        // The broken block maps to 11,64,4, the wide record's corner.
        assertTrue(ow.getBlockState(new BlockPos(11, 64, 4)).isAir(), "the broken block stays broken");

        // Small centred on x 6 covers 5..7; Wide starts 3 blocks after it, 11..21.
        for (int x = 5; x <= 7; x++) assertTrue(ow.getBlockState(new BlockPos(x, 64, 5)).is(Blocks.STONE), "small at " + x);
        for (int x = 8; x <= 10; x++) assertTrue(ow.getBlockState(new BlockPos(x, 64, 5)).isAir(), "gap at " + x);
        for (int x = 11; x <= 21; x++) assertTrue(ow.getBlockState(new BlockPos(x, 64, 5)).is(Blocks.BASALT), "wide at " + x);
        assertTrue(yard.isEmpty(), "yard emptied");
        List<DeployedRecords.Entry> records = DeployedRecords.get(game.server).entries;
        assertEquals(2, records.size(), "records");
        DeployedRecords.Entry small = records.stream().filter(e -> e.name().equals("Small")).findFirst().orElseThrow();
        DeployedRecords.Entry wide = records.stream().filter(e -> e.name().equals("Wide")).findFirst().orElseThrow();
        // The small record starts at x 5, z 4 with width 3, so it covers x 5..7 and z 4..6.
        assertEquals(List.of(5, 64, 4, 3), List.of(small.x(), small.y(), small.z(), small.width()), "small record");
        // The wide record starts at x 11, three blocks past the end of the small one, with width
        // 11.
        assertEquals(List.of(11, 64, 4, 11), List.of(wide.x(), wide.y(), wide.z(), wide.width()), "wide record");
    }
}

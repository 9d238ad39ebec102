/*
 * Uses the glue item (ModItems.clay) and the wormhole on real blocks in one shared fabric game.
 * The first test marks a 3 by 2 by 3 stone build holding a chest and pulls it. It then checks that
 * the field is cleared and that StructureYard lists one build owned by the player. The stone, the
 * chest as it was when it flew and a pad under them must stand at Mother Base, and the last roster
 * packet must name the build. The second test walks through the refusals: no first corner, no
 * mark, an empty mark, standing on the build, and either item used at Mother Base.
 */
package dev.fulton.motherbase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import dev.fulton.motherbase.base.StructureYard;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.net.Packets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** F8 glue gun marks and F9 the wormhole that takes a marked build to a Mother Base pad. */
class GlueWormholeTest {
    @TempDir static Path dir;
    static Launcher game;
    static ServerPlayer player;
    /**
     * Holds the json of each RosterS2C sent to the player, in send order, so the last entry is the
     * latest roster.
     */
    static final List<String> rosters = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", false, dir);
        player = game.player;
        // Wraps the packet sink: roster payloads are recorded first, then every packet still goes
        // on to the original sink.
        var sink = player.connection.sink;
        player.connection.sink = packet -> {
            if (packet instanceof ClientboundCustomPayloadPacket(Packets.RosterS2C roster)) rosters.add(roster.json());
            sink.accept(packet);
        };
    }

    /** Uses the item on a block, lets its cooldown pass; returns what the player was told. */
    private static String use(Item item, int x, int y, int z, boolean sneak) {
        player.systemMessages.clear();
        ItemStack stack = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Sneak only applies to this use and is reset right after it, so it never leaks into ticks
        // or later uses.
        player.setShiftKeyDown(sneak);
        BlockPos pos = new BlockPos(x, y, z);
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.setShiftKeyDown(false);
        game.tick(11);
        // Messages are joined with |, so a check with startsWith matches the first message.
        return String.join("|", player.systemMessages.stream().map(Component::getString).toList());
    }

    /**
     * Lists every position in the inclusive box with x outermost; for example, 10..12, 64..65,
     * 10..12 gives 3*2*3 = 18.
     */
    private static List<BlockPos> box(int x0, int y0, int z0, int x1, int y1, int z1) {
        List<BlockPos> out = new ArrayList<>();
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) out.add(new BlockPos(x, y, z));
        return out;
    }

    @Test
    void markedBuildGoesThroughTheWormholeToAPad() {
        ServerLevel field = game.server.overworld();
        // The stone fills 18 positions, and the chest then replaces the stone at 11,65,11.
        box(10, 64, 10, 12, 65, 12).forEach(p -> field.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState()));
        BlockPos chest = new BlockPos(11, 65, 11);
        field.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        ((ChestBlockEntity) field.getBlockEntity(chest)).setItem(0, new ItemStack(ModItems.rope, 5));
        // Sneak sets the first corner, and a plain use on the far corner closes the mark: 12-10+1
        // = 3 wide, 65-64+1 = 2 high, 3 deep.
        assertTrue(use(ModItems.clay, 10, 64, 10, true).startsWith("First corner set."));
        assertTrue(use(ModItems.clay, 12, 65, 12, false).startsWith("Structure marked, 3 by 2 by 3."));
        field.sentParticles.clear();
        game.tick();
        // One tick after marking, the outline must show as at least 12 dust particles.
        assertTrue(field.sentParticles.stream().filter(p -> p.type() instanceof DustParticleOptions).count() >= 12, "mark outlined");

        assertEquals("The wormhole is pulling the structure up.", use(ModItems.wormhole, 11, 64, 11, false));
        // Emptied after the pull started, before the chest (the last piece) flies: it goes as it is now.
        ((ChestBlockEntity) field.getBlockEntity(chest)).setItem(0, ItemStack.EMPTY);
        // Waits for the yard to list the build, capped at 400 ticks.
        for (int i = 0; i < 400 && StructureYard.list(game.server).isEmpty(); i++) game.tick();
        assertTrue(box(10, 64, 10, 12, 65, 12).stream().allMatch(p -> field.getBlockState(p).isAir()), "field cleared");
        List<StructureYard.Kept> yard = StructureYard.list(game.server);
        assertEquals(1, yard.size(), "yard lists it");
        StructureYard.Kept kept = yard.getFirst();
        assertEquals(player.getUUID(), kept.owner);
        // The 18 blocks include the chest as one of them.
        assertEquals(List.of(18, 3, 2, 3), List.of(kept.blocks, kept.width, kept.height, kept.depth), "size");
        ServerLevel home = MotherBase.level(game.server);
        // The chest keeps its offset of one in on x and z and one up, as it had from corner
        // 10,64,10.
        BlockPos yardChest = new BlockPos(kept.x + 1, kept.y + 1, kept.z + 1);
        assertTrue(box(kept.x, kept.y, kept.z, kept.x + 2, kept.y + 1, kept.z + 2).stream()
                .allMatch(p -> home.getBlockState(p).getBlock() == (p.equals(yardChest) ? Blocks.CHEST : Blocks.STONE)), "stone at the yard");
        assertTrue(((ChestBlockEntity) home.getBlockEntity(yardChest)).getItem(0).isEmpty(), "the chest as it was when it flew");
        // The block below the chest's column, at kept.y - 1, must not be air.
        assertFalse(home.getBlockState(new BlockPos(kept.x + 1, kept.y - 1, kept.z + 1)).isAir(), "pad under it");
        assertTrue(player.systemMessages.stream().anyMatch(m -> m.getString().contains("came out at Mother Base")), "told");
        // The last roster sent to the client must already list the new build by name.
        assertTrue(rosters.getLast().contains(kept.name), "tablet roster lists " + kept.name);
    }

    @Test
    void badMarksAndPullsAreRefused() {
        ServerLevel field = game.server.overworld();
        assertTrue(use(ModItems.clay, 30, 64, 30, false).startsWith("Shift-right-click the first"), "no first corner");
        assertTrue(use(ModItems.wormhole, 30, 64, 30, false).startsWith("Mark the structure with the glue gun first."), "no mark");
        // A mark from 30,70,30 to 31,71,31 lies in empty air and so holds no blocks.
        use(ModItems.clay, 30, 70, 30, true);
        use(ModItems.clay, 31, 71, 31, false);
        assertEquals("That glue mark is empty.", use(ModItems.wormhole, 30, 70, 30, false));
        // The empty-mark refusal drops the mark, so the next pull asks for a mark again.
        assertTrue(use(ModItems.wormhole, 30, 70, 30, false).startsWith("Mark the structure"), "empty mark dropped");
        box(40, 64, 40, 41, 64, 41).forEach(p -> field.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState()));
        use(ModItems.clay, 40, 64, 40, true);
        use(ModItems.clay, 41, 66, 41, false);
        // Puts the player on top of the 2 by 2 stone slab, inside the marked box.
        player.setPos(40.5, 65, 40.5);
        assertEquals("Step off the structure first.", use(ModItems.wormhole, 40, 64, 40, false));
        // Unlike the empty-mark case, this refusal keeps the mark, so the same message comes back.
        assertEquals("Step off the structure first.", use(ModItems.wormhole, 40, 64, 40, false), "mark kept");
        assertSame(Blocks.STONE, field.getBlockState(new BlockPos(40, 64, 40)).getBlock(), "build stays");
        // After the visit the player stands at Mother Base, where both items refuse; 6,134,95 is a
        // deck block there.
        game.command(player, "/fulton visit");
        assertEquals("The glue gun marks a build in the field.", use(ModItems.clay, 6, 134, 95, true));
        assertEquals("The wormhole extracts a glued structure from the field.", use(ModItems.wormhole, 6, 134, 95, false));
        // Sends the shared player back so later uses are not made at Mother Base.
        MotherBase.leave(player);
    }
}

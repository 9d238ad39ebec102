/*
 * Checks the Fulton device's sneak-use on cargo in a Forge game. A chest is lifted together with
 * its contents, and a loose item the player is aiming at is lifted as a stack. Both go into Mother
 * Base cargo storage. Helpers give the player a fresh device while sneaking, then either click a
 * block or use the device in the air. Each lift is read back as the last crate in CargoStorage,
 * and the world, the crate data and the player's latest message are checked.
 */
package dev.fulton.motherbase.extract;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.base.CargoStorage;
import dev.fulton.motherbase.item.ModItems;
import java.nio.file.Path;
import net.minecraft.core.*;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/**
 * The tag lets these Forge tests be selected or left out as a group.
 */
@Tag("forge")
class CargoFultonTest {
    @TempDir static Path dir;
    static Launcher game;
    static ServerPlayer p;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("forge", false, dir);
        level = game.server.overworld();
        p = game.player;
    }

    static ItemStack device() {
        ItemStack device = new ItemStack(ModItems.fultonDevice);
        // Clears any cooldown from an earlier use so that each call acts at once.
        p.getCooldowns().removeCooldown(device);
        p.setItemInHand(MAIN_HAND, device);
        // Both tests here rely on the device being used while sneaking.
        p.setShiftKeyDown(true);
        return device;
    }

    static void useOn(BlockPos pos) {
        // The hit lands on the top face at the centre of the block.
        p.gameMode.useItemOn(p, level, device(), MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    static String last() {
        return p.systemMessages.getLast().getString();
    }

    static CargoStorage.Crate newest() {
        // Assumes each lift adds its crate at the end of the list.
        return CargoStorage.get(game.server).crates.getLast();
    }

    @Test
    void sneakUseOnChestLiftsItWithItsContents() {
        BlockPos pos = new BlockPos(3, 64, 2);
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(pos)).setItem(0, new ItemStack(ModItems.rope, 5));
        useOn(pos);
        assertTrue(level.getBlockState(pos).isAir(), "block removed");
        CargoStorage.Crate crate = newest();
        assertEquals("block", crate.kind);
        String tag = crate.data.getCompoundOrEmpty("tag").toString();
        // The chest's contents are stored under "tag" in the crate data, and the check matches the
        // serialized text of that tag.
        assertTrue(tag.contains("{id:\"fulton:rope\",count:5}"), "contents kept: " + tag);
        // Lifting must not break the chest into dropped items anywhere within three blocks of it.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3), e -> true).isEmpty(), "nothing spilled");
        assertEquals("Fulton away: " + crate.name + ".", last());
        // The flight is expected to finish within 230 ticks.
        game.tick(230);
        assertEquals(crate.name + " reached Mother Base storage.", last());

        // A solid block above stops the lift.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        // Stone is placed directly above a new chest at the same spot, so the lift has no room to
        // rise.
        level.setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
        useOn(pos);
        assertEquals("Clear the block above it so the balloon can rise.", last());
        assertTrue(level.getBlockState(pos).is(Blocks.CHEST), "chest stays");
    }

    @Test
    void sneakUseInAirLiftsTheAimedItem() {
        // Yaw 0 faces +Z and pitch 30 tilts the view down, so the aim falls toward the item placed
        // two blocks ahead at z 2.5.
        p.setPos(20.5, 64, 0.5);
        p.setYRot(0);
        p.setXRot(30);
        ItemEntity loose = new ItemEntity(level, 20.5, 64, 2.5, new ItemStack(ModItems.balloon, 3));
        level.addFreshEntity(loose);
        // useItem, rather than useItemOn, is a use with no block targeted.
        p.gameMode.useItem(p, level, device(), MAIN_HAND);
        assertTrue(loose.isRemoved(), "item taken");
        CargoStorage.Crate crate = newest();
        assertEquals("item", crate.kind);
        assertTrue(crate.data.toString().contains("fulton:balloon"), "stack kept");
        // Item lifts add the stack count, here " x3", to the message.
        assertEquals("Fulton away: " + crate.name + " x3.", last());
        game.tick(230);
        assertEquals(crate.name + " reached Mother Base storage.", last());
    }
}

/*
 * Sends a crate from Mother Base cargo storage back to the field by parachute in a Forge game. A
 * chest holding five balloons is lifted with CargoLift, and the test waits until the crate stops
 * flying. The tablet's Storage page then marks the crate, and a click on a block starts the drop.
 * The test checks the message, a parachute display high up, the chest set down with its contents,
 * the store emptied, and the deployed record. Finally it checks that no display entities remain
 * once the flight ends.
 */
package dev.fulton.motherbase.tablet;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.base.CargoStorage;
import dev.fulton.motherbase.base.DeployedRecords;
import dev.fulton.motherbase.client.DeployScreen;
import dev.fulton.motherbase.extract.CargoLift;
import dev.fulton.motherbase.item.ModItems;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/**
 * The tag lets this Forge test be selected or left out with the others.
 */
@Tag("forge")
class SupplyDropTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("forge", true, dir);
    }

    @Test
    void supplyDropFromTablet() {
        ServerPlayer p = game.player;
        var ow = game.server.overworld();
        // A chest with 5 balloons lifted into the cargo store.
        BlockPos chest = new BlockPos(-10, 64, -10);
        ow.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) ow.getBlockEntity(chest)).setItem(0, new ItemStack(ModItems.balloon, 5));
        assertTrue(CargoLift.extractBlock(p, ow, chest), "lifted");
        var store = CargoStorage.get(game.server).crates;
        // The lifted chest is expected to be the first crate in the store.
        var crate = store.getFirst();
        // Waits up to 400 ticks for the lift to arrive in storage.
        for (int t = 0; t < 400 && CargoLift.isFlying(crate.id); t++) game.tick();
        assertFalse(CargoLift.isFlying(crate.id), "stored");

        DeployScreen screen = Tablet.open(game);
        ItemStack tablet = p.getMainHandItem();
        Tablet.button(screen, "Storage").onPress();
        Tablet.button(screen, "[ ] ").onPress();
        Tablet.button(screen, "Done").onPress();

        BlockPos click = new BlockPos(5, 63, 5);
        var hit = new BlockHitResult(Vec3.atCenterOf(click), Direction.UP, click, false);
        // The click is on the top face of the block at 5,63,5.
        tablet.useOn(new UseOnContext(game.client.player, InteractionHand.MAIN_HAND, hit));
        game.tick();
        assertTrue(Tablet.said(game, "Deploying 1 crate."), "deploying");
        assertTrue(CargoLift.isFlying(crate.id), "dropping");
        // A parachute item display above y 85 shows the drop starts high above the point.
        assertTrue(ow.getAllEntitiesList().stream().anyMatch(e -> e instanceof Display.ItemDisplay d
                && d.getItemStack().is(ModItems.parachute) && d.getY() > 85), "chute up high");

        String delivered = crate.name + " delivered.";
        // Waits up to 400 ticks for the delivery message.
        for (int t = 0; t < 400 && !Tablet.said(game, delivered); t++) game.tick();
        assertTrue(Tablet.said(game, delivered), "delivered");
        BlockPos spot = new BlockPos(5, 64, 5);
        // The chest lands on 5,64,5, one block above the clicked block.
        assertTrue(ow.getBlockState(spot).is(Blocks.CHEST), "chest set down");
        ItemStack goods = ((ChestBlockEntity) ow.getBlockEntity(spot)).getItem(0);
        assertTrue(goods.is(ModItems.balloon) && goods.getCount() == 5, "goods inside");
        // Delivering the crate removes it from the store's list.
        assertTrue(store.isEmpty(), "left the store");
        var rec = DeployedRecords.get(game.server).entries.getFirst();
        assertEquals(DeployedRecords.BLOCK, rec.kind(), "record kind");
        assertEquals(spot, new BlockPos(rec.x(), rec.y(), rec.z()), "record spot");
        // 120 more ticks let the drop finish and its display entities be removed.
        game.tick(120);
        assertFalse(CargoLift.isFlying(crate.id), "drop finished");
        // Checks that no display of any kind is left behind, not only the parachute.
        assertTrue(ow.getAllEntitiesList().stream().noneMatch(e -> e instanceof Display), "displays gone");
    }
}

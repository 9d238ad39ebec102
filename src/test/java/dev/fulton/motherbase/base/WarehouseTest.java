/*
 * Checks on Forge how the Mother Base warehouse shows stored cargo crates and how players take
 * them. Three crates are added: five darts and a stone block for the player, and one rope for
 * another owner. The game ticks so the displays get built. The test then inspects the frames,
 * count labels and block pallets tagged with each crate's id, and checks frame use for looking,
 * for refusing another owner's crate and for taking the player's own.
 */
package dev.fulton.motherbase.base;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.item.ModItems;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.nbt.*;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

@org.junit.jupiter.api.Tag("forge")
class WarehouseTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll static void start() throws Exception { game = Launcher.start("forge", false, dir); }

    /**
     * The stack is encoded with ItemStack.CODEC through a registry-aware NBT context and stored
     * under the "item" key, which matches the kind string the crate is added with.
     */
    private static CargoStorage.Crate itemCrate(UUID owner, String name, ItemStack stack) {
        CompoundTag data = new CompoundTag();
        data.put("item", ItemStack.CODEC.encodeStart(game.server.registryAccess()
                .createSerializationContext(NbtOps.INSTANCE), stack).getOrThrow());
        return CargoStorage.add(game.server, owner, name, "item", data);
    }

    private static <T extends Entity> List<T> shown(Class<T> type, CargoStorage.Crate crate) {
        // Counts only entities in the Mother Base level inside the box from (20, 130, 40) to (55,
        // 150, 80) that are not removed and carry the tag fulton_crate: plus the crate id.
        return MotherBase.level(game.server).getEntitiesOfClass(type, new AABB(20, 130, 40, 55, 150, 80),
                e -> !e.isRemoved() && e.entityTags().contains("fulton_crate:" + crate.id));
    }

    private static InteractionResult use(Entity frame) {
        return game.player.interactOn(frame, net.minecraft.world.InteractionHand.MAIN_HAND, frame.position());
    }

    @Test void cratesShowAsFixedFramesAndOnlyTheOwnerTakesThem() {
        var player = game.player;
        game.command(player, "/fulton visit");
        var darts = itemCrate(player.getUUID(), "Darts", new ItemStack(ModItems.tranqDart, 5));
        var theirs = itemCrate(UUID.randomUUID(), "Rope", new ItemStack(ModItems.rope));
        CompoundTag state = new CompoundTag();
        state.put("state", NbtUtils.writeBlockState(Blocks.STONE.defaultBlockState()));
        var stone = CargoStorage.add(game.server, player.getUUID(), "Stone", "block", state);
        // Twenty-five ticks give the warehouse time to build frames, labels and pallets for the
        // new crates.
        game.tick(25);

        ItemFrame frame = shown(ItemFrame.class, darts).getFirst();
        assertEquals(ModItems.tranqDart, frame.getItem().getItem(), "frame item");
        assertEquals("5", shown(Display.TextDisplay.class, darts).getFirst().getText().getString(), "count label");
        // The rope crate holds a single item, and a count of one gets no text label.
        assertTrue(shown(Display.TextDisplay.class, theirs).isEmpty(), "no label for one");
        assertEquals(Blocks.STONE, shown(Display.BlockDisplay.class, stone).getFirst().getBlockState().getBlock(), "pallet");
        // Attacking a fixed frame must not knock its item out.
        player.attack(frame);
        assertFalse(frame.getItem().isEmpty(), "fixed frame");

        // A plain use only shows the crate's name and count in the overlay, along with the hint to
        // sneak to take it.
        assertEquals(InteractionResult.SUCCESS, use(frame), "look");
        assertEquals("Darts x5   (sneak + use to take it)", player.overlayMessages.getLast().getString());
        ItemFrame other = shown(ItemFrame.class, theirs).getFirst();
        // Sneaking stays on for the rest of the test, so both uses below are attempts to take:
        // refused for another owner's crate, granted for the player's own.
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.FAIL, use(other), "refused");
        assertEquals("That crate belongs to another commander.", player.overlayMessages.getLast().getString());
        assertEquals(InteractionResult.SUCCESS, use(frame), "take");
        assertEquals("Took Darts x5 from the warehouse.", player.overlayMessages.getLast().getString());
        assertEquals(5, player.getInventory().countItem(ModItems.tranqDart), "goods given");
        assertNull(CargoStorage.find(game.server, player.getUUID(), darts.id), "crate gone");
        // After 20 more ticks the taken crate's frame is gone, and the other crate still has
        // exactly one frame, hung again.
        game.tick(20);
        assertTrue(frame.isRemoved() && shown(ItemFrame.class, darts).isEmpty(), "frame cleared");
        assertEquals(1, shown(ItemFrame.class, theirs).size(), "other frame rehung");
    }
}

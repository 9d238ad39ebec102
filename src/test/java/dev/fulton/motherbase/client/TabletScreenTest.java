/*
 * Runs the deploy tablet and codec screens through the Fabric client the way a player would,
 * against records built once for the class. Setup fultons a sleeping villager and a chest and
 * pulls a 3-block stone row through a wormhole. It then ticks until the roster, cargo storage and
 * structure yard each hold an entry at base, and keeps the first soldier for every test. Helpers
 * open the tablet by using the item, click buttons by label prefix, type into the name box and
 * search the player's system messages. All tests share one set of records, so renames made in one
 * test remain for the others.
 */
package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.base.CargoStorage;
import dev.fulton.motherbase.base.StructureYard;
import dev.fulton.motherbase.extract.CargoLift;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.extract.Wormhole;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.Soldier;
import dev.fulton.motherbase.travel.Helicopter;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The iDroid tablet and the codec, used by the player on the Fabric client (T1, T5, T7, T8). */
class TabletScreenTest {
    @TempDir static Path dir;
    static Launcher game;
    static ServerPlayer p;
    static Soldier soldier;

    /** The player fultons a sleeping villager and a chest, and a wormhole pulls a 3-block structure. */
    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
        p = game.player;
        ServerLevel level = p.level();
        BlockPos at = p.blockPosition();
        Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.COMMAND);
        villager.setPos(at.getX() + 2.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(villager);
        TranqSleep.hit(villager, Vec3.ZERO);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.fultonDevice));
        p.interactOn(villager, InteractionHand.MAIN_HAND, villager.position());
        game.tick(40);
        BlockPos chest = at.offset(-2, 0, 0);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        // Sneak-use of the device on the chest is what yields the crate that ready() waits for;
        // sneak is released straight after so later uses are plain.
        p.setShiftKeyDown(true);
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false));
        p.setShiftKeyDown(false);
        BlockPos s = at.offset(0, 0, 6);
        for (int i = 0; i < 3; i++) level.setBlock(s.offset(i, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        // Pulls the stones from s to s+2 along x, the 3-block structure the Structures row later
        // reports.
        Wormhole.pull(level, p.getUUID(), s.getX(), s.getY(), s.getZ(), s.getX() + 2, s.getY(), s.getZ(), null);
        // Allows up to 3000 ticks for all three to arrive; the assert fails setup otherwise.
        for (int t = 0; t < 3000 && !ready(); t++) game.tick();
        assertTrue(ready(), "soldier, crate and structure reach Mother Base");
        soldier = Roster.get(game.server).soldiers.getFirst();
    }

    static boolean ready() {
        var soldiers = Roster.get(game.server).soldiers;
        var crates = CargoStorage.get(game.server).crates;
        // Ready means the first soldier's status is BASE, the first crate's lift is no longer
        // flying, and the structure yard is not empty.
        return !soldiers.isEmpty() && Soldier.BASE.equals(soldiers.getFirst().status) && !crates.isEmpty()
                && !CargoLift.isFlying(crates.getFirst().id) && !StructureYard.list(game.server).isEmpty();
    }

    /** Uses the tablet in the air, as the player would; the server answers with the roster. */
    static DeployScreen openTablet() {
        // Any open screen is closed first so the assert sees only the screen this use opens; two
        // ticks let the server's roster answer arrive.
        game.client.setScreen(null);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.deployTablet));
        p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        game.tick(2);
        return assertInstanceOf(DeployScreen.class, game.client.gui.screen(), "tablet opens the iDroid");
    }

    static List<String> labels() {
        return game.client.gui.screen().children().stream().map(w -> w.getMessage().getString()).toList();
    }

    /** Clicks the first widget whose label starts with the text, then lets the packets travel. */
    static void click(String label) {
        Screen screen = game.client.gui.screen();
        for (AbstractWidget w : screen.children()) {
            if (w instanceof Button && w.getMessage().getString().startsWith(label)) {
                // Clicks one pixel inside the widget's top-left corner with button 0, then three
                // ticks let the request and reply packets pass.
                assertTrue(screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0), label + " is clickable");
                game.tick(3);
                return;
            }
        }
        // The failure message lists every label on screen to show what was there instead.
        fail("no button " + label + " in " + labels());
    }

    /** Clears the name box and types the text. */
    static void type(String text) {
        Screen screen = game.client.gui.screen();
        // Sends forty presses of key 259, more than the 32 characters a kept name can have, so
        // earlier text is gone before typing.
        for (int i = 0; i < 40; i++) screen.keyPressed(259, 0, 0);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    static boolean told(String text) {
        // Searches every system message sent to the player so far, so a text left by another test
        // would also match.
        return p.systemMessages.stream().map(Component::getString).anyMatch(m -> m.contains(text));
    }

    @Test
    void tabletListsSoldiersStructuresAndCrates() {
        openTablet();
        // Each tab label carries its count; setup made one of each.
        assertTrue(labels().containsAll(List.of("Staff (1)", "Structures (1)", "Storage (1)")), "tabs: " + labels());
        assertTrue(labels().stream().anyMatch(l -> l.contains(soldier.codename + " - In Mother Base")), "soldier row");
        click("Structures");
        var kept = StructureYard.list(game.server).getFirst();
        // Rows read "[ ] name - N blocks", where the box shows whether the row is selected.
        assertTrue(labels().contains("[ ] " + kept.name + " - 3 blocks"), "structure row: " + labels());
        click("View");
        game.client.renderGui(0, 0);
        // The preview is drawn as a picture-in-picture; its BLOCK_MODEL submissions must number
        // the structure's 3 blocks.
        long blocks = game.client.lastPictureInPicture().submissions().stream()
                .filter(x -> x.kind == SubmitNodeCollector.Kind.BLOCK_MODEL).count();
        assertEquals(3, blocks, "preview draws the kept structure's blocks");
        click("Storage");
        assertTrue(labels().contains("[ ] Chest x1"), "crate row: " + labels());
        click("[ ] Chest");
        // Selecting a crate stores its id string in the static DeployScreen.selected collection;
        // the [x] row is then clicked again before Done.
        assertEquals(List.of(CargoStorage.get(game.server).crates.getFirst().id.toString()),
                List.copyOf(DeployScreen.selected), "crate marked for deploy");
        click("[x] Chest");
        click("Done");
        assertNull(game.client.gui.screen(), "Done closes the tablet");
    }

    @Test
    void renamingOnTheTabletRenamesTheRecords() {
        openTablet();
        click("Rename");
        // Surrounding spaces and the section sign are expected to be removed, leaving "Big Boss".
        type("  Big\u00a7 Boss ");
        click("Save");
        assertEquals("Big Boss", Roster.findSoldier(game.server, soldier.id).codename, "soldier renamed, cleaned");
        assertTrue(labels().stream().anyMatch(l -> l.contains("Big Boss - In Mother Base")), "roster resent");
        click("Structures");
        click("Rename");
        type("Outpost");
        click("Save");
        assertEquals("Outpost", StructureYard.list(game.server).getFirst().name, "structure renamed");
        click("Storage");
        click("Rename");
        // Forty characters go in and 32 are kept.
        type("x".repeat(40));
        click("Save");
        assertEquals("x".repeat(32), CargoStorage.get(game.server).crates.getFirst().name, "name cut to 32");
        click("Rename");
        // An all-space name is refused with a message and leaves the 32-character name as it was.
        type("   ");
        click("Save");
        assertTrue(told("Type a name first."), "blank name refused");
        assertEquals("x".repeat(32), CargoStorage.get(game.server).crates.getFirst().name, "blank leaves the name");
    }

    @Test
    void recallVisitAndReturnReachTheirJobs() {
        openTablet();
        click("Recall");
        // With nothing deployed, Recall only reports so; the message shows the action reached the
        // server.
        assertTrue(told("Nothing deployed to extract."), "recall ran");
        click("Visit");
        assertTrue(told("A helicopter is coming in from the sky."), "visit summons the taxi");
        // A helicopter within 120 blocks of the player shows the taxi was spawned.
        assertFalse(p.level().getEntitiesOfClass(Helicopter.class, p.getBoundingBox().inflate(120), h -> true).isEmpty(),
                "a helicopter is in the field");
        click("Return");
        assertTrue(told("Returned to the field."), "return ran");
        // An unknown action is only logged, yet the roster is resent: a rename made meanwhile shows up.
        Roster.rename(game.server, p.getUUID(), soldier.id, "Quiet Fox");
        FultonClient.action("xyz");
        game.tick(3);
        assertTrue(labels().stream().anyMatch(l -> l.contains("Quiet Fox")), "roster resent: " + labels());
    }

    @Test
    void codecCallGetsAnAnswerAndOpensTrading() {
        // The soldier's record resolves to the live villager at base. It is given farmer level 1
        // and one rope-for-balloon offer so trading has something to open.
        Villager trader = (Villager) Roster.find(game.server, soldier.id);
        trader.setVillagerData(new VillagerData(VillagerProfession.holder(VillagerProfession.FARMER), 1));
        trader.getOffers().add(new MerchantOffer(new ItemStack(ModItems.rope), new ItemStack(ModItems.balloon)));
        openTablet();
        click("Call");
        CodecScreen codec = assertInstanceOf(CodecScreen.class, game.client.gui.screen(), "codec opens");
        // Collects the texts drawn in this GUI frame; the codec's answer must mention goods on
        // hand.
        List<String> shown = game.client.renderGui(0, 0).texts.stream().map(t -> t.text()).toList();
        assertTrue(shown.stream().anyMatch(t -> t.contains("goods on hand")), "answer shown: " + shown);
        click("Trade");
        // Trading opens a merchant menu on the server player while the trader stays at Mother
        // Base.
        assertInstanceOf(MerchantMenu.class, p.containerMenu, "trading opens over the line");
        assertSame(p, trader.getTradingPlayer(), "trader busy with the caller");
        assertTrue(MotherBase.isHome(trader.level()), "trader at base");
        // The 40 ticks check that the menu is not closed by the distance or the other dimension.
        game.tick(40);
        assertInstanceOf(MerchantMenu.class, p.containerMenu, "stays open from another dimension");
        click("Hang up");
        assertInstanceOf(DeployScreen.class, game.client.gui.screen(), "hang up returns to the iDroid");
        // Hang up must return a DeployScreen that is a different instance from the codec.
        assertNotSame(codec, game.client.gui.screen(), "codec closed");
    }
}

/*
 * Checks the two player-only /fulton commands on one game started for the forge side. From the
 * console, both commands must return 0 and print their refusal lines. From a player, the roster
 * command lists a soldier and the visit command moves the player to Mother Base. The roster test
 * first tranquilizes a pig and extracts it with the fulton device, so the roster holds one known
 * soldier.
 */
package dev.fulton.motherbase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.Soldier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** W9: /fulton roster and /fulton visit, from a player and from the console. */
@Tag("forge")
class CommandsTest {
    /**
     * JUnit makes this directory once for the class, and Launcher uses it as the game directory,
     * so the world starts empty.
     */
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("forge", false, dir);
    }

    /**
     * Joins every system message the player has received, one per line, so a check can span a
     * heading and the entry on the next line.
     */
    private static String said() {
        return String.join("\n", game.player.systemMessages.stream().map(Component::getString).toList());
    }

    @Test
    void consoleIsRefusedWherePlayerNeeded() {
        // game.command returns 0 when the command did not succeed, which is the result expected
        // from a console source.
        assertEquals(0, game.command("/fulton roster"), "console roster refused");
        assertEquals(0, game.command("/fulton visit"), "console visit refused");
        // containsAll ignores order and any other console output, so both refusal lines only need
        // to appear somewhere.
        assertTrue(game.console.containsAll(List.of("Only a player has soldiers to list.", "Only a player can visit Mother Base.")), "told");
    }

    @Test
    void rosterListsOwnSoldiersThenVisitGoesHome() {
        ServerLevel level = game.server.overworld();
        LivingEntity pig = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);
        pig.setPos(game.player.position());
        level.addFreshEntity(pig);
        // The pig is put to sleep with no push (Vec3.ZERO) before the fulton device is used on it.
        TranqSleep.hit(pig, Vec3.ZERO);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.fultonDevice));
        game.player.interactOn(pig, InteractionHand.MAIN_HAND, pig.position());
        // Ticks until one soldier counts as at base, capped at 1200 ticks so a stalled extraction
        // fails on the assertion below instead of looping.
        for (int i = 0; i < 1200 && Roster.get(game.server).countStatus(Soldier.BASE) == 0; i++) game.tick();
        Soldier soldier = Roster.get(game.server).soldiers.getFirst();
        assertEquals(Soldier.BASE, soldier.status, "pig at base");

        // Cleared so said() sees only what the roster and visit commands print.
        game.player.systemMessages.clear();
        assertEquals(1, game.command(game.player, "/fulton roster"));
        // The entry line must follow the heading line directly, with the codename and the status
        // text.
        assertTrue(said().contains("Your soldiers (1):\n" + soldier.codename + " - In Mother Base"), said());
        assertTrue(said().contains("Roster: 1 in Mother Base, 0 deployed, 0 in transit."), said());

        assertEquals(1, game.command(game.player, "/fulton visit"));
        assertTrue(MotherBase.isHome(game.player.level()), "player at Mother Base");
        // The deck feet height is 135, and the 1e-6 tolerance absorbs floating error in the
        // player's Y.
        assertEquals(135, game.player.getY(), 1e-6, "stands on the deck");
        assertTrue(said().contains("Welcome to Mother Base."), said());
    }
}

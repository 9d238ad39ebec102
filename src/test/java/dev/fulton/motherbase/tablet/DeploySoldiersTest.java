/*
 * Checks sending soldiers from Mother Base back to the field with the tablet. Three zombies are
 * tranquilized and lifted home, one is put into infirmary recovery, and all three are marked on
 * the deploy screen. Using the tablet on blocks then sends out the soldiers that are at base and
 * fit to go. The test checks the distance refusal, that the recovering soldier is skipped, the
 * ring of balloons around the drop point, and that a second use finds nothing waiting. It ends by
 * checking that the two soldiers land on the ground in the overworld.
 */
package dev.fulton.motherbase.tablet;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.ally.AllyGuard;
import dev.fulton.motherbase.client.DeployScreen;
import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.Soldier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class DeploySoldiersTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
    }

    @Test
    void deploySoldiersFromTablet() {
        ServerPlayer p = game.player;
        var ow = game.server.overworld();
        List<Soldier> squad = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            LivingEntity mob = EntityTypes.ZOMBIE.create(ow, EntitySpawnReason.COMMAND);
            // Spaced two blocks apart, at x 3.5, 5.5 and 7.5.
            mob.setPos(3.5 + i * 2, 64, 3.5);
            ow.addFreshEntity(mob);
            TranqSleep.hit(mob, Vec3.ZERO);
            assertTrue(BalloonLift.extract(p, mob), "extract " + i);
            squad.add(Roster.findSoldier(game.server, mob.getUUID()));
        }
        // 300 ticks is the time allowed for all three lifts to arrive, giving status "base".
        game.tick(300);
        for (Soldier s : squad) assertEquals("base", s.status, "home: " + s.codename);
        // The third soldier goes into recovery, so the tablet should skip it later.
        AllyGuard.beginRecovery(game.server, squad.get(2));

        // Open the tablet, mark all three, close it.
        DeployScreen screen = Tablet.open(game);
        ItemStack tablet = p.getMainHandItem();
        // "[ ] " plus the codename is the unmarked entry for each soldier.
        for (Soldier s : squad) Tablet.button(screen, "[ ] " + s.codename).onPress();
        // selected is static on DeployScreen, so the marks outlast the screen being closed.
        assertEquals(3, DeployScreen.selected.size(), "marked");
        Tablet.button(screen, "Done").onPress();

        // Over 80 blocks: refused.
        useOn(new BlockPos(90, 63, 0));
        game.tick();
        assertTrue(Tablet.said(game, "That drop point is too far away."), "too far");
        assertEquals("base", squad.get(0).status, "nothing sent");

        // Clicking the block at 10,63,10 places the drop point over 10.5,10.5.
        useOn(new BlockPos(10, 63, 10));
        game.tick();
        assertTrue(Tablet.said(game, squad.get(2).codename + " is still in the infirmary."), "recovering skipped");
        assertTrue(Tablet.said(game, "Deploying 2 soldiers."), "deploying");
        assertEquals("base", squad.get(2).status, "recovering stays");
        for (Soldier s : squad.subList(0, 2)) {
            Entity e = Roster.find(game.server, s.id);
            assertEquals("transit", s.status, "under balloon");
            assertSame(ow, e.level(), "over the point");
            // Each soldier sits 1.6 blocks horizontally from the block centre, so they are spread
            // on a ring rather than stacked.
            assertEquals(1.6, Math.hypot(e.getX() - 10.5, e.getZ() - 10.5), 0.01, "circle round the point");
        }

        // Used again at once: the two are no longer at base, the third still recovering.
        useOn(new BlockPos(10, 63, 10));
        game.tick();
        assertTrue(Tablet.said(game, "Nothing marked is waiting at Mother Base."), "not at base skipped");

        Soldier a = squad.get(0);
        // Waits up to 300 ticks for the first soldier; the loop then checks both.
        for (int t = 0; t < 300 && !"deployed".equals(a.status); t++) game.tick();
        for (Soldier s : squad.subList(0, 2)) {
            assertEquals("deployed", s.status, "deployed " + s.codename);
            Entity e = Roster.find(game.server, s.id);
            // Y 64 is the top of the clicked block at y 63.
            assertEquals(64.0, e.getY(), 1e-6, "on the ground");
            assertSame(ow, e.level(), "in the field");
        }
    }

    private static void useOn(BlockPos pos) {
        // The hit is on the top face at the centre of the block.
        var hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        ItemStack tablet = game.player.getMainHandItem();
        // The click is run on the client player first and then through the server player's game
        // mode with the same hit, so both sides handle it.
        tablet.useOn(new UseOnContext(game.client.player, InteractionHand.MAIN_HAND, hit));
        game.player.gameMode.useItemOn(game.player, game.player.level(), tablet, InteractionHand.MAIN_HAND, hit);
    }
}

/*
 * Spawns two zombies by the player and tranquilizes one to check what sleep changes. The sleeping
 * zombie must have a 0.2 by 0.2 box, must not be pickable or pushable, and must be moved by a
 * player's attack instead of hurt. Fall damage must still hurt it, and the awake zombie must still
 * be hurt by an attack, so the change is limited to player hits on sleeping mobs.
 */
package dev.fulton.motherbase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import dev.fulton.motherbase.extract.TranqSleep;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** F7: the mixins are live on the game's classes: a tranquilized mob lies small, is not pickable or pushable, and is shoved by a player's hit. */
class MixinsLiveTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", false, dir);
    }

    /**
     * Places a zombie dx blocks along x and 2 blocks along z from the player, at the player's
     * height.
     */
    static LivingEntity zombie(double dx) {
        ServerLevel level = game.server.overworld();
        LivingEntity mob = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        mob.setPos(game.player.getX() + dx, game.player.getY(), game.player.getZ() + 2);
        level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void sleepingMobIsSmallAndShovedNotHurt() {
        LivingEntity awake = zombie(-3), asleep = zombie(3);
        // The awake zombie gives the baseline box, pickability and pushability that sleep must
        // change.
        assertTrue(awake.isPickable() && awake.isPushable() && awake.getBbWidth() > 0.5f, "an awake zombie keeps its box");
        TranqSleep.hit(asleep, Vec3.ZERO);
        assertTrue(TranqSleep.isAsleep(asleep), "hit puts it to sleep");
        assertEquals(0.2f, asleep.getBbWidth(), 1e-6, "small box width");
        assertEquals(0.2f, asleep.getBbHeight(), 1e-6, "small box height");
        assertFalse(asleep.isPickable(), "not pickable");
        assertFalse(asleep.isPushable(), "not pushable");

        float health = asleep.getHealth();
        game.player.attack(asleep);
        assertEquals(health, asleep.getHealth(), "a player's hit does no harm");
        Vec3 look = game.player.getLookAngle(), shove = asleep.getDeltaMovement();
        // The shove is the player's facing flattened to the ground and scaled to 0.85. For
        // example, looking along +z makes x 0 and z 0.85, whatever the pitch.
        double run = Math.sqrt(look.x * look.x + look.z * look.z);
        assertEquals(0.85 * look.x / run, shove.x, 1e-6, "shoved along the player's facing (x)");
        assertEquals(0.85 * look.z / run, shove.z, 1e-6, "shoved along the player's facing (z)");

        ServerLevel level = game.server.overworld();
        // Two points of fall damage come from no player, so they must lower health.
        asleep.hurtServer(level, level.damageSources().fall(), 2f);
        assertTrue(asleep.getHealth() < health, "damage not from a player still hurts");
        float awakeHealth = awake.getHealth();
        game.player.attack(awake);
        assertTrue(awake.getHealth() < awakeHealth, "an awake mob is hurt by the hit");
    }
}

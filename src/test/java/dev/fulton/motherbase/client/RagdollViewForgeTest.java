/*
 * Starts a Forge game, kills a cow three blocks from the player, and after one tick expects the
 * client ragdoll manager to list no ragdolls. The game is started inside the test itself, so the
 * count is checked against zero rather than against an earlier count.
 */
package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;
import de.sarocesch.sarosmobragdoll.client.ClientRagdollManager;
import java.nio.file.Path;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.animal.cow.Cow;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** C4 on Forge: the Forge SarosDeathMixin keeps the ragdoll mod's death handler from spawning a ragdoll. */
@Tag("forge")
class RagdollViewForgeTest {
    @TempDir static Path dir;

    @Test
    void deathRagdollSuppressedOnForge() throws Exception {
        Launcher game = Launcher.start("forge", true, dir);
        Cow cow = EntityTypes.COW.create(game.player.level(), EntitySpawnReason.COMMAND);
        cow.setPos(game.player.getX() + 3, game.player.getY(), game.player.getZ());
        game.player.level().addFreshEntity(cow);
        cow.kill(game.player.level());
        game.tick();
        assertTrue(cow.isDeadOrDying(), "killed");
        assertEquals(0, ClientRagdollManager.get().ragdolls().size(), "no death ragdoll");
    }
}

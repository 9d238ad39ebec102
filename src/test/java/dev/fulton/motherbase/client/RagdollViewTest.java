/*
 * Checks how client ragdolls of tranquilized mobs are drawn, on one shared Fabric game with a
 * stone floor. The mob helper spawns a mob at an x spot and moves the player 4 blocks in front of
 * it, and body finds that mob's single live ragdoll by source UUID. The drawn helper renders a
 * frame and keeps the submissions of one texture that lie within a block of any of the ragdoll's
 * bones. The tests cover texture layers and a dart on a villager, the baby cow model, a ragdoll
 * lifted by the fulton device, and that killing a mob adds no ragdoll.
 */
package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;
import com.jme3.math.Vector3f;
import de.sarocesch.sarosmobragdoll.client.*;
import dev.fulton.motherbase.client.mixin.AgeableRendererAccess;
import dev.fulton.motherbase.extract.*;
import dev.fulton.motherbase.item.ModItems;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.npc.villager.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** C4: ragdoll bodies tagged, in the mob's look, darts pinned, baby, lifted; no death ragdolls. */
class RagdollViewTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
        for (int x = -6; x <= 40; x++) for (int z = -6; z <= 12; z++) game.player.level().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
    }

    static <T extends Mob> T mob(EntityType<T> type, int spot) {
        T mob = type.create(game.player.level(), EntitySpawnReason.COMMAND);
        mob.setPos(spot + 0.5, 64, 4.5);
        game.player.level().addFreshEntity(mob);
        // The player stands 4 blocks toward -z of the mob, where yaw 0 faces it.
        game.player.teleportTo(spot + 0.5, 64, 0.5);
        return mob;
    }

    static ClientMobRagdoll body(LivingEntity mob) {
        // Removed ragdolls are skipped, so a body replaced by a new one does not count; exactly
        // one live body is required.
        var all = ClientRagdollManager.get().ragdolls().stream().filter(b -> !b.isRemoved()
                && mob.getUUID().equals(((SarosBodyAccess) b).fulton$sourceUuid())).toList();
        assertEquals(1, all.size(), "one body per mob");
        return all.get(0);
    }

    static List<Vector3f> centres(ClientMobRagdoll body) {
        List<Vector3f> out = new ArrayList<>();
        for (int i = 0; i < body.bodyCount(); i++) out.add(body.body(i).getPhysicsLocation(null));
        return out;
    }

    /** Bones or geometry drawn within a block of the mob's ragdoll. */
    static List<Submission> drawn(String type, LivingEntity mob) {
        var frame = game.client.renderFrame(0f);
        List<Vector3f> near = centres(body(mob));
        var cam = game.client.getCamera().position();
        // Submission origins are relative to the camera, so the camera position is added back
        // before comparing with bone centres in world space. Parts with no own cubes are dropped,
        // while submissions without a part are kept.
        return frame.flush().stream().filter(s -> s.renderType.toString().contains(type)
                && (s.part == null || !s.part.ownCubes().isEmpty()) && near.stream().anyMatch(c -> c.distance(
                new Vector3f(s.origin().x + (float) cam.x, s.origin().y + (float) cam.y, s.origin().z + (float) cam.z)) < 1f)).toList();
    }

    @Test
    void bodyTaggedDrawnInTheMobsLookWithTheDartOnABone() {
        Villager farmer = mob(EntityTypes.VILLAGER, 0);
        farmer.setVillagerData(new VillagerData(VillagerProfession.holder(VillagerProfession.FARMER), 2));
        var p = game.player;
        p.setYRot(0);
        p.setXRot(0);
        ItemStack gun = new ItemStack(ModItems.tranqPistol);
        p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        p.gameMode.useItem(p, p.level(), gun, InteractionHand.MAIN_HAND);
        // Ticks until the dart puts the farmer to sleep, for at most 40 ticks.
        for (int i = 0; i < 40 && !TranqSleep.isAsleep(farmer); i++) game.tick();
        ClientMobRagdoll first = body(farmer);
        assertEquals(farmer.getId(), ((SarosBodyAccess) first).fulton$sourceId(), "tagged with its mob");
        // Collapsing again must remove the first body, so body(farmer) in the checks below finds
        // only the new one.
        SarosBridge.collapse(farmer, Vec3.ZERO);
        assertTrue(first.isRemoved(), "a new body replaces the old");

        // Six submissions per layer, one per bone, for the skin, the profession coat and the level
        // 2 badge; the dart texture appears once.
        assertEquals(6, drawn("villager/villager.png", farmer).size(), "skin");
        assertEquals(6, drawn("profession/farmer.png", farmer).size(), "profession coat");
        assertEquals(6, drawn("profession_level/iron.png", farmer).size(), "level 2 badge");
        assertEquals(1, drawn("syringe.png", farmer).size(), "DartPinS2C: the dart sits on a bone");
    }

    @Test
    void babySkeletonFromTheBabyModel() {
        Cow calf = mob(EntityTypes.COW, 16);
        calf.setBaby(true);
        TranqSleep.hit(calf, Vec3.ZERO);
        // Collects the cubes of every child of the baby model's root; each drawn skin bone's cubes
        // must all come from this list.
        var baby = ((AgeableRendererAccess) game.client.getEntityRenderDispatcher().rendererFor(EntityTypes.COW)).fulton$babyModel()
                .root().childParts().values().stream().flatMap(c -> c.ownCubes().stream()).toList();
        List<Submission> skin = drawn("cow/cow.png", calf);
        assertEquals(6, skin.size(), "every bone");
        for (Submission s : skin) assertTrue(baby.containsAll(s.part.ownCubes()), "baby model bone");
    }

    @Test
    void liftedMobsRagdollHangsBehindIt() {
        Cow cow = mob(EntityTypes.COW, 32);
        TranqSleep.hit(cow, Vec3.ZERO);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.fultonDevice));
        game.player.interactOn(cow, InteractionHand.MAIN_HAND, cow.position());
        game.tick(5);
        var size = cow.getType().getDimensions();
        // The ragdoll is expected max(0.12, 0.28 × width) behind the cow and 0.45 × height up. For
        // example, a mob 1.0 wide gives 0.28 back, while one 0.4 wide hits the 0.12 floor.
        double back = Math.max(0.12, size.width() * 0.28), yaw = Math.toRadians(cow.getYRot());
        Vector3f c = new Vector3f();
        centres(body(cow)).forEach(c::addLocal);
        // Divides by 6, the bone count the other tests count for a cow ragdoll.
        c.divideLocal(6);
        // Behind means sin(yaw) added to x and cos(yaw) taken from z, the opposite of the facing
        // direction in Minecraft's yaw convention.
        assertTrue(c.distance(new Vector3f((float) (cow.getX() + Math.sin(yaw) * back), (float) (cow.getY() + size.height() * 0.45),
                (float) (cow.getZ() - Math.cos(yaw) * back))) < 1e-3, "hangs behind: " + c);
    }

    @Test
    void deathRagdollSuppressed() {
        Cow cow = mob(EntityTypes.COW, 8);
        // Counted first because ragdolls from other tests may still be listed.
        int before = ClientRagdollManager.get().ragdolls().size();
        // No tick runs after the kill; the count is checked at once.
        cow.kill(game.player.level());
        assertTrue(cow.isDeadOrDying(), "killed");
        assertEquals(before, ClientRagdollManager.get().ragdolls().size(), "no death ragdoll");
    }
}

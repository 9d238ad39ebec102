package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;

import com.jme3.math.Vector3f;
import de.sarocesch.sarosmobragdoll.client.*;
import dev.fulton.motherbase.client.mixin.AgeableRendererAccess;
import dev.fulton.motherbase.extract.*;
import dev.fulton.motherbase.item.ModItems;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.client.model.geom.ModelPart;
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

/** C4: ragdoll mod bodies tagged, drawn in the mob's look with pinned darts, baby, lifted; death ragdolls off. */
class RagdollViewTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
        for (int x = -6; x <= 40; x++) for (int z = -6; z <= 12; z++) game.player.level().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
    }

    /** A mob 4 blocks ahead of the player, who stands at x = spot. */
    static <T extends Mob> T mob(EntityType<T> type, int spot) {
        T mob = type.create(game.player.level(), EntitySpawnReason.COMMAND);
        mob.setPos(spot + 0.5, 64, 4.5);
        game.player.level().addFreshEntity(mob);
        game.player.teleportTo(spot + 0.5, 64, 0.5);
        return mob;
    }

    static ClientMobRagdoll body(LivingEntity mob) {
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

    /** Bones (or geometry) the frame drew with this render type within a block of the mob's ragdoll. */
    static List<Submission> drawn(String type, LivingEntity mob) {
        var frame = game.client.renderFrame(0f);
        var cam = game.client.getCamera().position().toVector3f();
        List<Vector3f> near = centres(body(mob));
        return frame.flush().stream().filter(s -> s.renderType.toString().contains(type)
                && (s.part == null || !s.part.ownCubes().isEmpty()) && near.stream().anyMatch(c -> c.distance(
                        new Vector3f(s.origin().x + cam.x, s.origin().y + cam.y, s.origin().z + cam.z)) < 1f)).toList();
    }

    @Test
    void bodyTaggedDrawnInTheMobsLookWithTheDartOnABone() {
        Villager farmer = mob(EntityTypes.VILLAGER, 0);
        farmer.setVillagerData(new VillagerData(VillagerProfession.holder(VillagerProfession.FARMER), 2));
        var p = game.player;
        Vec3 d = farmer.position().add(0, 1, 0).subtract(p.getEyePosition());
        p.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
        ItemStack gun = new ItemStack(ModItems.tranqPistol);
        p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        p.gameMode.useItem(p, p.level(), gun, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 40 && !TranqSleep.isAsleep(farmer); i++) game.tick();
        ClientMobRagdoll first = body(farmer);
        assertEquals(farmer.getId(), ((SarosBodyAccess) first).fulton$sourceId(), "tagged with the mob's id");
        SarosBridge.collapse(farmer, Vec3.ZERO);
        assertTrue(first.isRemoved(), "a new collapse replaces the old body");
        body(farmer);

        assertEquals(6, drawn("entity_cutout[minecraft:textures/entity/villager/villager.png", farmer).size(), "skin, every bone");
        assertEquals(6, drawn("villager/profession/farmer.png", farmer).size(), "profession coat");
        assertEquals(6, drawn("villager/profession_level/iron.png", farmer).size(), "level 2 badge");
        List<Submission> darts = drawn("syringe.png", farmer);
        assertEquals(1, darts.size(), "DartPinS2C: the dart is drawn");
        var at = darts.get(0).origin().add(game.client.getCamera().position().toVector3f());
        double nearest = centres(body(farmer)).stream().mapToDouble(c -> c.distance(new Vector3f(at.x, at.y, at.z))).min().orElseThrow();
        assertTrue(nearest < 0.5, "the dart sits on a bone, " + nearest + " from its centre");
    }

    @Test
    void babySkeletonFromTheBabyModel() {
        Cow calf = mob(EntityTypes.COW, 16);
        calf.setBaby(true);
        TranqSleep.hit(calf, Vec3.ZERO);
        List<ModelPart.Cube> baby = new ArrayList<>();
        collect(((AgeableRendererAccess) game.client.getEntityRenderDispatcher().rendererFor(EntityTypes.COW)).fulton$babyModel().root(), baby);
        List<Submission> skin = drawn("entity_cutout[minecraft:textures/entity/cow/cow.png", calf);
        assertEquals(6, skin.size(), "every bone drawn");
        for (Submission s : skin) assertTrue(baby.containsAll(s.part.ownCubes()), "bone cut from the baby model");
    }

    static void collect(ModelPart part, List<ModelPart.Cube> out) {
        out.addAll(part.ownCubes());
        part.childParts().values().forEach(c -> collect(c, out));
    }

    @Test
    void liftedMobsRagdollHangsBehindIt() {
        Cow cow = mob(EntityTypes.COW, 32);
        TranqSleep.hit(cow, Vec3.ZERO);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.fultonDevice));
        game.player.interactOn(cow, InteractionHand.MAIN_HAND, cow.position());
        game.tick(5);
        var size = cow.getType().getDimensions();
        double back = Math.max(0.12, size.width() * 0.28), yaw = Math.toRadians(cow.getYRot());
        Vector3f c = new Vector3f();
        centres(body(cow)).forEach(c::addLocal);
        c.divideLocal(6);
        assertEquals(cow.getX() + Math.sin(yaw) * back, c.x, 1e-3, "behind the mob, x");
        assertEquals(cow.getY() + size.height() * 0.45, c.y, 1e-3, "below its balloon, y");
        assertEquals(cow.getZ() - Math.cos(yaw) * back, c.z, 1e-3, "behind the mob, z");
    }

    @Test
    void deathRagdollSuppressed() {
        Cow cow = mob(EntityTypes.COW, 8);
        int before = ClientRagdollManager.get().ragdolls().size();
        cow.kill(game.player.level());
        assertTrue(cow.isDeadOrDying(), "killed");
        assertEquals(before, ClientRagdollManager.get().ragdolls().size(), "no ragdoll from the ragdoll mod's death handler");
    }
}

package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;

import com.jme3.math.Vector3f;

import de.sarocesch.sarosmobragdoll.client.ClientMobRagdoll;
import de.sarocesch.sarosmobragdoll.client.ClientRagdollManager;

import dev.fulton.motherbase.client.mixin.AgeableRendererAccess;
import dev.fulton.motherbase.extract.SarosBridge;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.item.ModItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** C4: the ragdoll mod's bodies on the client, tagged, drawn in the mob's look, pinned, baby, lifted; death ragdolls off. */
class RagdollViewTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
        for (int x = -6; x <= 60; x++) for (int z = -6; z <= 12; z++) game.player.level().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
    }

    /** A mob 4 blocks ahead of the player, who stands at x = spot looking at it. */
    static <T extends Mob> T mob(EntityType<T> type, int spot) {
        T mob = type.create(game.player.level(), EntitySpawnReason.COMMAND);
        mob.setPos(spot + 0.5, 64, 4.5);
        game.player.level().addFreshEntity(mob);
        game.player.teleportTo(spot + 0.5, 64, 0.5);
        return mob;
    }

    /** Aims at the mob and fires the tranq pistol until it sleeps. */
    static void tranq(LivingEntity mob) {
        var p = game.player;
        Vec3 d = mob.position().add(0, mob.getBbHeight() / 2, 0).subtract(p.getEyePosition());
        p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        p.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
        ItemStack gun = new ItemStack(ModItems.tranqPistol);
        p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        while (p.getCooldowns().isOnCooldown(gun)) game.tick();
        p.gameMode.useItem(p, p.level(), gun, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 40 && !TranqSleep.isAsleep(mob); i++) game.tick();
        assertTrue(TranqSleep.isAsleep(mob), "tranquilized");
    }

    static List<ClientMobRagdoll> bodies(LivingEntity mob) {
        return ClientRagdollManager.get().ragdolls().stream().filter(b -> !b.isRemoved()
                && mob.getUUID().equals(((SarosBodyAccess) b).fulton$sourceUuid())).toList();
    }

    /** What the frame drew with the texture within a block of the mob's ragdoll bodies (bones, not whole models). */
    static List<Submission> drawn(String texture, LivingEntity mob) {
        var frame = game.client.renderFrame(0f);
        var cam = game.client.getCamera().position();
        List<Vector3f> near = centres(bodies(mob).get(0));
        return frame.flush().stream().filter(s -> s.renderType.toString().contains(texture)
                && (s.part == null || !s.part.ownCubes().isEmpty())
                && near.stream().anyMatch(c -> c.distance(new Vector3f(s.origin().x + (float) cam.x,
                        s.origin().y + (float) cam.y, s.origin().z + (float) cam.z)) < 1f)).toList();
    }

    static List<Vector3f> centres(ClientMobRagdoll body) {
        List<Vector3f> out = new ArrayList<>();
        for (int i = 0; i < body.bodyCount(); i++) out.add(body.body(i).getPhysicsLocation(null));
        return out;
    }

    @Test
    void bodyTaggedDrawnInTheMobsLookWithTheDartOnABone() {
        Villager farmer = mob(EntityTypes.VILLAGER, 0);
        farmer.setVillagerData(new VillagerData(VillagerProfession.holder(VillagerProfession.FARMER), 2));
        tranq(farmer);
        List<ClientMobRagdoll> first = bodies(farmer);
        assertEquals(1, first.size(), "one body for the sleeping mob");
        assertEquals(farmer.getId(), ((SarosBodyAccess) first.get(0)).fulton$sourceId(), "tagged with the mob's id");
        SarosBridge.collapse(farmer, Vec3.ZERO);
        assertTrue(first.get(0).isRemoved(), "a new collapse replaces the old body");
        assertEquals(1, bodies(farmer).size(), "still one body per mob");

        assertEquals(6, drawn("entity_cutout[minecraft:textures/entity/villager/villager.png", farmer).size(), "skin, every bone");
        assertEquals(6, drawn("villager/profession/farmer.png", farmer).size(), "profession coat");
        assertEquals(6, drawn("villager/profession_level/iron.png", farmer).size(), "level 2 badge");
        List<Submission> darts = drawn("syringe.png", farmer);
        assertEquals(1, darts.size(), "the pinned dart is drawn");
        var cam = game.client.getCamera().position();
        var at = darts.get(0).origin().add((float) cam.x, (float) cam.y, (float) cam.z);
        double nearest = centres(bodies(farmer).get(0)).stream()
                .mapToDouble(c -> c.distance(new Vector3f(at.x, at.y, at.z))).min().orElseThrow();
        assertTrue(nearest < 0.5, "the dart sits on a bone, " + nearest + " from its centre");
    }

    @Test
    void babySkeletonFromTheBabyModel() {
        Cow calf = mob(EntityTypes.COW, 16);
        calf.setBaby(true);
        tranq(calf);
        List<ModelPart.Cube> baby = new ArrayList<>();
        var model = ((AgeableRendererAccess) game.client.getEntityRenderDispatcher().rendererFor(EntityTypes.COW)).fulton$babyModel();
        collect(model.root(), baby);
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
        tranq(cow);
        ItemStack device = new ItemStack(ModItems.fultonDevice);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, device);
        game.player.interactOn(cow, InteractionHand.MAIN_HAND, cow.position());
        game.tick(5);
        var size = cow.getType().getDimensions();
        double back = Math.max(0.12, size.width() * 0.28), yaw = Math.toRadians(cow.getYRot());
        Vector3f c = new Vector3f();
        List<Vector3f> all = centres(bodies(cow).get(0));
        all.forEach(c::addLocal);
        c.divideLocal(all.size());
        assertEquals(cow.getX() + Math.sin(yaw) * back, c.x, 1e-3, "behind the mob, x");
        assertEquals(cow.getY() + size.height() * 0.45, c.y, 1e-3, "below its balloon, y");
        assertEquals(cow.getZ() - Math.cos(yaw) * back, c.z, 1e-3, "behind the mob, z");
    }

    @Test
    void deathRagdollSuppressed() {
        Cow cow = mob(EntityTypes.COW, 48);
        int before = ClientRagdollManager.get().ragdolls().size();
        cow.kill(game.player.level());
        assertTrue(cow.isDeadOrDying(), "killed");
        assertEquals(before, ClientRagdollManager.get().ragdolls().size(), "no ragdoll from the ragdoll mod's death handler");
    }
}

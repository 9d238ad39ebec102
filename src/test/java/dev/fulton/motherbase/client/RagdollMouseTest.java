package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;

import com.jme3.math.Vector3f;

import de.sarocesch.sarosmobragdoll.client.ClientMobRagdoll;
import de.sarocesch.sarosmobragdoll.client.ClientRagdollManager;

import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.travel.Helicopter;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** C5: the mouse on a ragdoll: shove, grab with the device, sneak-carry; handed over or dismissed by the server. */
class RagdollMouseTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
        for (int x = -6; x <= 40; x++) for (int z = -6; z <= 12; z++) game.player.level().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
    }

    /** A tranquilized cow 4 blocks ahead of the player at x = spot, its ragdoll come to rest. */
    static Cow sleepingCow(int spot) {
        var p = game.player;
        Cow cow = EntityTypes.COW.create(p.level(), EntitySpawnReason.COMMAND);
        cow.setPos(spot + 0.5, 64, 4.5);
        p.level().addFreshEntity(cow);
        p.teleportTo(spot + 0.5, 64, 0.5);
        look(cow.position().add(0, 0.7, 0));
        ItemStack gun = new ItemStack(ModItems.tranqPistol);
        p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        while (p.getCooldowns().isOnCooldown(gun)) game.tick();
        p.gameMode.useItem(p, p.level(), gun, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 40 && !TranqSleep.isAsleep(cow); i++) game.tick();
        assertTrue(TranqSleep.isAsleep(cow), "tranquilized");
        game.tick(40);
        return cow;
    }

    static void look(Vec3 at) {
        var p = game.player;
        Vec3 d = at.subtract(p.getEyePosition());
        p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        p.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
    }

    static ClientMobRagdoll body(LivingEntity mob) {
        return ClientRagdollManager.get().ragdolls().stream().filter(b -> !b.isRemoved()
                && mob.getUUID().equals(((SarosBodyAccess) b).fulton$sourceUuid())).findFirst().orElse(null);
    }

    static Vector3f centre(ClientMobRagdoll body) {
        Vector3f c = new Vector3f();
        for (int i = 0; i < body.bodyCount(); i++) c.addLocal(body.body(i).getPhysicsLocation(null));
        return c.divideLocal(body.bodyCount());
    }

    /** Steps up to 2.5 blocks short of the ragdoll's first bone and looks at it. */
    static Vector3f aim(ClientMobRagdoll body) {
        Vector3f at = body.body(0).getPhysicsLocation(null);
        game.player.teleportTo(at.x, 64, at.z - 2.5);
        look(new Vec3(at.x, at.y, at.z));
        return at;
    }

    /** Aims at the ragdoll and clicks the key for one tick. */
    static Vector3f click(KeyMapping key, ClientMobRagdoll body) {
        Vector3f at = aim(body);
        key.setDown(true);
        game.tick();
        key.setDown(false);
        game.tick();
        return at;
    }

    @Test
    void shoveThenGrabWithTheDevice() {
        Cow cow = sleepingCow(0);
        ClientMobRagdoll body = body(cow);
        var options = game.client.options;
        aim(body);
        options.keyAttack.setDown(true);
        game.tick();
        options.keyAttack.setDown(false);
        Vec3 flat = game.player.getLookAngle().multiply(1, 0, 1).normalize();
        for (int i = 0; i < body.bodyCount(); i++) {
            Vector3f v = body.body(i).getLinearVelocity(null);
            assertTrue(v.x * flat.x + v.z * flat.z > 3 && v.y > 1, "every bone shoved away and up: " + v);
        }
        Cow other = sleepingCow(10);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.fultonDevice));
        Vector3f grabbed = click(options.keyUse, body(other));
        assertTrue(BalloonLift.isBusy(other.getUUID()), "RagdollGrabC2S: the sleeping cow goes up on a balloon");
        assertTrue(other.position().distanceTo(new Vec3(grabbed.x, grabbed.y, grabbed.z)) < 1, "taken from the grabbed bone");
    }

    @Test
    void sneakCarryHeldInFrontThenHandedToTheHelicopter() {
        var p = game.player;
        Cow cow = sleepingCow(20);
        ClientMobRagdoll body = body(cow);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.setShiftKeyDown(true);
        click(game.client.options.keyUse, body);
        p.setShiftKeyDown(false);
        assertTrue(cow.isRemoved(), "RagdollCarryC2S: the cow is carried");
        p.setYRot(90);
        game.tick(3);
        Vector3f c = centre(body);
        assertEquals(p.getX() - 0.7, c.x, 1e-3, "held 0.7 ahead");
        assertEquals(p.getY() + 1.05, c.y, 1e-3, "at chest height");
        assertEquals(p.getZ(), c.z, 1e-3, "straight ahead");

        Helicopter heli = new Helicopter(p.level());
        heli.place(p.getX() + 3, p.getY(), p.getZ(), 0f, p.getUUID(), Helicopter.WAIT);
        p.level().addFreshEntity(heli);
        p.interactOn(heli, InteractionHand.MAIN_HAND, heli.position());
        game.tick();
        assertTrue(body.isRemoved(), "RagdollTakenS2C: the helicopter took the ragdoll");
    }

    @Test
    void wakingDismissesTheRagdoll() {
        Cow cow = sleepingCow(36);
        ClientMobRagdoll body = body(cow);
        TranqSleep.wake(cow);
        game.tick();
        assertTrue(body.isRemoved(), "RagdollClearS2C: the woken mob's ragdoll is gone");
    }
}

/*
 * Drives the client's mouse keys at client-side ragdolls of tranquilized cows and checks what each
 * input does. The sleeping helper spawns a cow, puts it to sleep and finds its ragdoll by source
 * UUID. It then turns the player to face the ragdoll's first bone from 2.5 blocks and stores that
 * ragdoll in the shared static field. One test shoves a ragdoll with attack, wakes the cow, then
 * grabs a second ragdoll with the fulton device. The other carries a ragdoll by sneak-using with
 * an empty hand and hands it to a helicopter.
 */
package dev.fulton.motherbase.client;

import static org.junit.jupiter.api.Assertions.*;
import com.jme3.math.Vector3f;
import de.sarocesch.sarosmobragdoll.client.*;
import dev.fulton.motherbase.extract.*;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.travel.Helicopter;
import java.nio.file.Path;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;
import tschipp.carryon.client.render.CarriedObjectRender;

/** C5: the mouse on a ragdoll (shove, device grab, sneak carry); the server dismisses it or hands it over. */
class RagdollMouseTest {
    @TempDir static Path dir;
    static Launcher game;
    static ClientMobRagdoll body;

    @BeforeAll static void start() throws Exception {
        game = Launcher.start("fabric", true, dir);
        // Lays a stone floor at y 63 from x -6 to 40 and z -6 to 12, covering the spots cows are
        // placed at (x 0, 10 and 20) so ragdolls have ground to rest on.
        for (int x = -6; x <= 40; x++) for (int z = -6; z <= 12; z++) game.player.level().setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
    }

    /** A sleeping cow; its ragdoll (body), at rest, aimed at from 2.5 blocks. */
    static Cow sleeping(int spot) {
        Cow cow = EntityTypes.COW.create(game.player.level(), EntitySpawnReason.COMMAND);
        // The spot is the x block; the cow stands at its centre, on z 4.5.
        cow.setPos(spot + 0.5, 64, 4.5);
        game.player.level().addFreshEntity(cow);
        TranqSleep.hit(cow, Vec3.ZERO);
        // Forty ticks let the sleep take hold and the ragdoll appear; orElseThrow fails the test
        // if no ragdoll carries this cow's UUID.
        game.tick(40);
        body = ClientRagdollManager.get().ragdolls().stream()
                .filter(b -> cow.getUUID().equals(((SarosBodyAccess) b).fulton$sourceUuid())).findFirst().orElseThrow();
        var p = game.player;
        // Bone 0 is the aim point; the player stands 2.5 blocks toward negative z of it, at floor
        // height.
        Vector3f at = body.body(0).getPhysicsLocation(null);
        p.teleportTo(at.x, 64, at.z - 2.5);
        Vec3 d = new Vec3(at.x, at.y, at.z).subtract(p.getEyePosition());
        // Yaw comes from atan2(-dx, dz) and pitch from the negated elevation angle. For example, a
        // bone straight ahead along +z gives dx 0 and yaw 0.
        p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        p.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
        return cow;
    }

    static void click(KeyMapping key) {
        // Holding the key for exactly one tick makes a single press; releasing it afterwards keeps
        // later ticks from repeating it.
        key.setDown(true);
        game.tick();
        key.setDown(false);
    }

    @Test
    void shoveWakeAndGrabWithTheDevice() {
        Cow shoved = sleeping(0);
        click(game.client.options.keyAttack);
        // This is the horizontal look direction. Each bone's speed along it must exceed 3, and its
        // upward speed must exceed 1.
        Vec3 flat = game.player.getLookAngle().multiply(1, 0, 1).normalize();
        for (int i = 0; i < body.bodyCount(); i++) {
            Vector3f v = body.body(i).getLinearVelocity(null);
            assertTrue(v.x * flat.x + v.z * flat.z > 3 && v.y > 1, "shoved away and up: " + v);
        }
        game.tick(40);
        // After 40 ticks every bone must be above y 64, on top of the stone floor at y 63.
        for (int i = 0; i < body.bodyCount(); i++) assertTrue(body.body(i).getPhysicsLocation(null).y > 64, "rests on the ground it was shoved onto: " + body.body(i).getPhysicsLocation(null));
        TranqSleep.wake(shoved);
        game.tick();
        assertTrue(body.isRemoved(), "RagdollClearS2C on waking");
        Cow other = sleeping(10);
        // Bone 0 is recorded before the grab because the lifted cow must start within one block of
        // it.
        Vector3f bone = body.body(0).getPhysicsLocation(null);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.fultonDevice));
        click(game.client.options.keyUse);
        assertTrue(BalloonLift.isBusy(other.getUUID()), "RagdollGrabC2S: lifted");
        assertTrue(other.position().distanceTo(new Vec3(bone.x, bone.y, bone.z)) < 1, "from the grabbed bone");
    }

    @Test
    void sneakCarryHeldInFrontThenHandedToTheHelicopter() {
        var p = game.player;
        Cow cow = sleeping(20);
        // An empty hand with sneak held makes use a carry, not a device grab.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.setShiftKeyDown(true);
        click(game.client.options.keyUse);
        p.setShiftKeyDown(false);
        assertTrue(cow.isRemoved(), "RagdollCarryC2S: carried");
        // DRAWN is cleared first so only this frame's CarryOn drawings count.
        CarriedObjectRender.DRAWN.clear();
        game.client.renderFrame(0f);
        assertTrue(CarriedObjectRender.DRAWN.isEmpty(), "C7: CarryOn's drawing hidden");
        // Yaw 90 faces the player along negative x, so after three ticks the held ragdoll's centre
        // is expected 0.7 blocks toward -x and 1.05 blocks above the feet.
        p.setYRot(90);
        game.tick(3);
        Vector3f c = new Vector3f();
        // The mean of all bone positions gives the ragdoll's centre.
        for (int i = 0; i < body.bodyCount(); i++) c.addLocal(body.body(i).getPhysicsLocation(null));
        c.divideLocal(body.bodyCount());
        assertTrue(c.distance(new Vector3f((float) p.getX() - 0.7f, (float) p.getY() + 1.05f, (float) p.getZ())) < 1e-3, "held in front: " + c);
        Helicopter heli = new Helicopter(p.level());
        heli.place(p.getX() + 3, p.getY(), p.getZ(), 0f, p.getUUID(), Helicopter.WAIT);
        p.level().addFreshEntity(heli);
        // Interacting with the waiting helicopter while carrying should take the ragdoll aboard
        // and remove it on the client.
        p.interactOn(heli, InteractionHand.MAIN_HAND, heli.position());
        game.tick();
        assertTrue(body.isRemoved(), "RagdollTakenS2C: taken aboard");
    }
}

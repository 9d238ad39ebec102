/*
 * Handles the player's interaction with client-side mob ragdolls, using the ragdoll list and
 * physics world passed to bind and bindSpace. Until those are set, lookups find nothing and aiming
 * returns null. Each tick, the ragdoll of a mob carried with Carry On is pinned in front of the
 * player. A fresh attack press shoves the ragdoll under the crosshair. A fresh use press sends a
 * grab request when the player holds the device, or a carry request when sneaking. The fields
 * held, linked and missed are shared by tick, carry and boarded to follow one carry from start to
 * end. followLift keeps lifted mobs' ragdolls beside them, and dismiss and boarded remove
 * ragdolls.
 */
package dev.fulton.motherbase.client;

import com.jme3.bullet.collision.PhysicsRayTestResult;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Vector3f;

import de.sarocesch.sarosmobragdoll.client.ClientMobRagdoll;
import de.sarocesch.sarosmobragdoll.ragdoll.physics.BasePhysicsWorld;

import dev.fulton.motherbase.extract.AsleepAccess;
import dev.fulton.motherbase.item.ModItems;
import dev.fulton.motherbase.net.Packets;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;

public final class SarosView {

    /**
     * Length in blocks of the ray cast from the player's eyes.
     */
    private static final double REACH = 5.0;
    private static List<ClientMobRagdoll> bodies;
    private static BasePhysicsWorld space;
    /**
     * Last tick's key states, so each press acts only once however long the key is held.
     */
    private static boolean attackWasDown;
    private static boolean useWasDown;
    /**
     * UUID of the mob whose ragdoll is being pinned to the player. followLift skips this mob.
     */
    private static UUID held;
    /**
     * UUID of the mob the player asked to carry. carried() falls back to it when the Carry On data
     * names no UUID.
     */
    private static UUID linked;
    /**
     * Ticks spent waiting for the mob to reappear after a carry ends; reset on every successful
     * step.
     */
    private static int missed;

    private SarosView() {
    }

    public static void bind(List<ClientMobRagdoll> ragdolls) {
        bodies = ragdolls;
    }

    public static void bindSpace(BasePhysicsWorld world) {
        space = world;
    }

    public static void tick(Minecraft minecraft) {
        if (minecraft.player != null && minecraft.level != null) {
            // Runs before the screen check, so a pinned ragdoll keeps following while a menu is
            // open.
            carry(minecraft);
        }
        if (minecraft.player == null || minecraft.gui.screen() != null || minecraft.level == null) {
            // Clearing both flags means a key still held when the screen closes counts as a new
            // press.
            attackWasDown = false;
            useWasDown = false;
            return;
        }

        boolean attack = minecraft.options.keyAttack.isDown();
        boolean use = minecraft.options.keyUse.isDown();

        if (attack && !attackWasDown) {
            Aim aim = aim(minecraft);
            if (aim != null) {
                shove(aim, minecraft.player.getLookAngle());
            }
        }

        if (use && !useWasDown) {
            Aim aim = aim(minecraft);
            // Nothing is requested while the player is already carrying something.
            if (aim != null && aim.entityId >= 0 && carried(minecraft) == null) {
                Vector3f at = new Vector3f();
                aim.body.getPhysicsLocation(at);
                if (holdingDevice(minecraft)) {
                    ClientNet.send(new Packets.RagdollGrabC2S(aim.entityId, at.x, at.y, at.z));
                } else if (minecraft.player.isShiftKeyDown()) {
                    Entity source = minecraft.level.getEntity(aim.entityId);
                    if (source != null) {
                        // If the entity is not loaded on the client, linked keeps its old value,
                        // but the request is still sent.
                        linked = source.getUUID();
                    }
                    ClientNet.send(new Packets.RagdollCarryC2S(aim.entityId, at.x, at.y, at.z));
                }
            }
        }

        attackWasDown = attack;
        useWasDown = use;
    }

    // Keeps ragdolls of lifted mobs hanging just behind the mob.
    public static void followLift(Minecraft minecraft) {
        if (bodies == null || minecraft.level == null) {
            return;
        }
        for (ClientMobRagdoll rig : bodies) {
            int id = ((SarosBodyAccess) (Object) rig).fulton$sourceId();
            // Only loaded living entities that report being lifted are moved.
            if (!(minecraft.level.getEntity(id) instanceof LivingEntity living)
                    || !(living instanceof AsleepAccess access)
                    || !access.fulton$isLifted()) {
                continue;
            }
            // The carried mob's ragdoll is positioned by carry instead.
            if (held != null && held.equals(living.getUUID())) {
                continue;
            }
            float height = living.getType().getDimensions().height();
            float width = living.getType().getDimensions().width();
            double yaw = Math.toRadians(living.getYRot());
            // The offset grows with mob width but never drops below 0.12: width 0.9 gives 0.252,
            // and width 0.3 gives 0.12.
            double back = Math.max(0.12, width * 0.28);
            placeAt(rig, living.getX() + Math.sin(yaw) * back,
                    living.getY() + height * 0.45, living.getZ() - Math.cos(yaw) * back);
        }
    }

    /**
     * While a carry is active, the ragdoll is pinned to the player. Once it stops, the ragdoll is
     * dropped at the mob if the mob is loaded again, or removed after 40 missed ticks.
     */
    private static void carry(Minecraft minecraft) {
        UUID now = carried(minecraft);
        if (now != null) {
            missed = 0;
            ClientMobRagdoll rig = find(now);
            if (rig != null) {
                // held is set only when a ragdoll for the carried mob exists.
                held = now;
                pin(minecraft, rig);
            }
            return;
        }
        if (held == null) {
            return;
        }
        ClientMobRagdoll rig = find(held);
        Entity live = minecraft.level.getEntity(held);
        if (live != null && rig != null) {
            ((SarosBodyAccess) (Object) rig).fulton$setSourceId(live.getId());
            placeAt(rig, live.getX(), live.getY() + 0.2, live.getZ());
            held = null;
            linked = null;
            missed = 0;
            return;
        }
        // The count starts at 1, so removal happens on the 40th tick without the mob. If the
        // ragdoll itself is gone, the state is cleared at once.
        if (rig == null || ++missed >= 40) {
            if (rig != null) {
                rig.remove();
            }
            held = null;
            linked = null;
            missed = 0;
        }
    }

    private static UUID carried(Minecraft minecraft) {
        // Looks for the UUID first in the content NBT, then in its entity compound, and last falls
        // back to linked.
        CarryOnData data = CarryOnDataManager.getCarryData(minecraft.player);
        if (!data.isCarrying(CarryOnData.CarryType.ENTITY)) {
            return null;
        }
        CompoundTag tag = data.getContentNbt();
        UUID uuid = uuidOf(tag);
        if (uuid == null) {
            uuid = uuidOf(data.getNbt().getCompoundOrEmpty("entity"));
        }
        return uuid != null ? uuid : linked;
    }

    private static UUID uuidOf(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return null;
        }
        Optional<int[]> raw = tag.getIntArray("UUID");
        // A UUID is stored as exactly four ints; any other length is treated as missing.
        if (raw.isEmpty() || raw.get().length != 4) {
            return null;
        }
        return UUIDUtil.uuidFromIntArray(raw.get());
    }

    /**
     * Returns the first ragdoll whose source UUID matches, or null.
     */
    static ClientMobRagdoll find(UUID uuid) {
        if (bodies == null || uuid == null) {
            return null;
        }
        for (ClientMobRagdoll body : bodies) {
            if (uuid.equals(((SarosBodyAccess) (Object) body).fulton$sourceUuid())) {
                return body;
            }
        }
        return null;
    }

    /**
     * Moves the whole rig so its body centroid sits 1.05 above the player's feet and 0.7 ahead
     * along the flattened look direction. Looking (0.6, -0.8, 0) flattens to (1, 0), which puts
     * the rig 0.7 along +X. A look straight up or down has no horizontal part, so +Z is used.
     */
    private static void pin(Minecraft minecraft, ClientMobRagdoll rig) {
        int count = rig.bodyCount();
        Vector3f at = new Vector3f();
        float sx = 0;
        float sy = 0;
        float sz = 0;
        int used = 0;
        for (int index = 0; index < count; index++) {
            PhysicsRigidBody body = rig.body(index);
            if (body == null) {
                continue;
            }
            body.getPhysicsLocation(at);
            sx += at.x;
            sy += at.y;
            sz += at.z;
            used++;
        }
        if (used == 0) {
            return;
        }
        sx /= used;
        sy /= used;
        sz /= used;
        Vec3 look = minecraft.player.getLookAngle();
        double flat = Math.sqrt(look.x * look.x + look.z * look.z);
        double lx = flat < 1.0e-4 ? 0.0 : look.x / flat;
        double lz = flat < 1.0e-4 ? 1.0 : look.z / flat;
        float dx = (float) (minecraft.player.getX() + lx * 0.7) - sx;
        float dy = (float) (minecraft.player.getY() + 1.05) - sy;
        float dz = (float) (minecraft.player.getZ() + lz * 0.7) - sz;
        nudge(rig, dx, dy, dz);
    }

    private static Vec3 center(ClientMobRagdoll rig) {
        int count = rig.bodyCount();
        Vector3f at = new Vector3f();
        float sx = 0;
        float sy = 0;
        float sz = 0;
        int used = 0;
        for (int index = 0; index < count; index++) {
            PhysicsRigidBody body = rig.body(index);
            if (body == null) {
                continue;
            }
            body.getPhysicsLocation(at);
            sx += at.x;
            sy += at.y;
            sz += at.z;
            used++;
        }
        if (used == 0) {
            return null;
        }
        return new Vec3(sx / used, sy / used, sz / used);
    }

    /**
     * Shifts every body by one offset so the centroid lands on the given point. A rig with no
     * bodies is left alone.
     */
    private static void placeAt(ClientMobRagdoll rig, double x, double y, double z) {
        int count = rig.bodyCount();
        Vector3f at = new Vector3f();
        float sx = 0;
        float sy = 0;
        float sz = 0;
        int used = 0;
        for (int index = 0; index < count; index++) {
            PhysicsRigidBody body = rig.body(index);
            if (body == null) {
                continue;
            }
            body.getPhysicsLocation(at);
            sx += at.x;
            sy += at.y;
            sz += at.z;
            used++;
        }
        if (used == 0) {
            return;
        }
        nudge(rig, (float) x - sx / used, (float) y - sy / used, (float) z - sz / used);
    }

    private static void nudge(ClientMobRagdoll rig, float dx, float dy, float dz) {
        Vector3f at = new Vector3f();
        for (int index = 0; index < rig.bodyCount(); index++) {
            PhysicsRigidBody body = rig.body(index);
            if (body == null) {
                continue;
            }
            body.getPhysicsLocation(at);
            body.setPhysicsLocation(new Vector3f(at.x + dx, at.y + dy, at.z + dz));
            // Velocities are cleared so the moved rig does not keep the motion it had before the
            // jump.
            body.setLinearVelocity(Vector3f.ZERO);
            body.setAngularVelocity(Vector3f.ZERO);
        }
    }

    /**
     * Falls back to the held ragdoll when none matches the id, then clears all carry state either
     * way.
     */
    public static void boarded(UUID id) {
        ClientMobRagdoll rig = find(id);
        if (rig == null) {
            rig = find(held);
        }
        if (rig != null) {
            rig.remove();
        }
        held = null;
        linked = null;
        missed = 0;
    }

    public static void dismiss(int entityId) {
        if (bodies == null) {
            return;
        }
        // Every ragdoll built from this entity id is removed, and its UUID is dropped from
        // DartPins first.
        for (ClientMobRagdoll body : bodies) {
            if (((SarosBodyAccess) (Object) body).fulton$sourceId() == entityId) {
                DartPins.forget(((SarosBodyAccess) (Object) body).fulton$sourceUuid());
                body.remove();
            }
        }
    }

    private static boolean holdingDevice(Minecraft minecraft) {
        return minecraft.player.getMainHandItem().is(ModItems.fultonDevice)
                || minecraft.player.getOffhandItem().is(ModItems.fultonDevice);
    }

    /**
     * Pushes every body of the aimed rig along the horizontal look direction, falling back to +Z
     * when looking straight up or down. Mass is floored at 0.25, so a body of mass 2 that was hit
     * directly gets (16·side, 4.4, 16·forward), while the other bodies use a factor of 5 instead
     * of 8.
     */
    private static void shove(Aim aim, Vec3 look) {
        float side = (float) look.x;
        float forward = (float) look.z;
        float flat = (float) Math.sqrt(side * side + forward * forward);
        if (flat < 1.0e-4F) {
            side = 0;
            forward = 1;
            flat = 1;
        }
        side /= flat;
        forward /= flat;

        ClientMobRagdoll rig = aim.rig;
        for (int index = 0; index < rig.bodyCount(); index++) {
            PhysicsRigidBody body = rig.body(index);
            if (body == null) {
                continue;
            }
            float mass = Math.max(0.25F, body.getMass());
            float kick = body == aim.body ? 8F : 5F;
            // Wakes bodies that may be sleeping, so the impulse takes effect.
            body.activate();
            body.applyCentralImpulse(new Vector3f(side * mass * kick, mass * 2.2F, forward * mass * kick));
        }
    }

    // Finds the nearest ragdoll body along the player's line of sight.
    private static Aim aim(Minecraft minecraft) {
        if (bodies == null || bodies.isEmpty() || space == null || space.getDynamicsWorld() == null || minecraft.player == null) {
            return null;
        }
        Vec3 eye = minecraft.player.getEyePosition(1);
        Vec3 look = minecraft.player.getLookAngle();
        Vec3 end = eye.add(look.scale(REACH));
        List<PhysicsRayTestResult> hits = space.getDynamicsWorld().rayTest(
                new Vector3f((float) eye.x, (float) eye.y, (float) eye.z),
                new Vector3f((float) end.x, (float) end.y, (float) end.z));
        Aim best = null;
        for (PhysicsRayTestResult hit : hits) {
            if (!(hit.getCollisionObject() instanceof PhysicsRigidBody body)) {
                continue;
            }
            for (ClientMobRagdoll rig : bodies) {
                int count = rig.bodyCount();
                for (int index = 0; index < count; index++) {
                    // Keeps the smallest hit fraction, which is the body nearest the eye.
                    if (rig.body(index) == body && (best == null || hit.getHitFraction() < best.fraction)) {
                        int source = ((SarosBodyAccess) (Object) rig).fulton$sourceId();
                        // Hits on ragdolls whose source entity is not a loaded living entity are
                        // ignored.
                        if (minecraft.level.getEntity(source) instanceof LivingEntity) {
                            best = new Aim(rig, body, source, hit.getHitFraction());
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * fraction is where the hit lies along the ray, from 0 at the eye to 1 at full reach.
     */
    private record Aim(ClientMobRagdoll rig, PhysicsRigidBody body, int entityId, float fraction) {
    }
}

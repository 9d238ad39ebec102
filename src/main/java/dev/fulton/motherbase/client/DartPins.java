package dev.fulton.motherbase.client;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.mojang.blaze3d.vertex.PoseStack;

import de.sarocesch.sarosmobragdoll.client.ClientMobRagdoll;
import de.sarocesch.sarosmobragdoll.client.skeleton.Bone;
import de.sarocesch.sarosmobragdoll.client.skeleton.MobSkeleton;
import de.sarocesch.sarosmobragdoll.ragdoll.physics.SynchronizedRigidBodyTransform;

import dev.fulton.motherbase.net.Packets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;

/**
 * Darts and bullets lodged in a mob. Each pin binds to the nearest free bone of the mob's ragdoll and is drawn
 * relative to that bone's part, so it follows the part as it moves and rotates.
 */
public final class DartPins {

    /**
     * Cap on pins per mob; once it is reached, the oldest pin is dropped before a new one is
     * added.
     */
    private static final int MAX_PER_MOB = 32;
    /** Ticks a mob may go unseen before its pins are dropped. */
    private static final int UNBOUND_TICKS = 60;
    /** Pushed in along the line of flight, so the tip is buried rather than resting on the skin. */
    private static final float EMBED = 0.05f;
    private static final float SCALE = 0.8f;
    /** How far a lodged round is drawn back along the line of flight. */
    private static final float BULLET_BACK = 0.03f;

    /**
     * Pins per mob, in the order they arrived, so the first entry is always the oldest.
     */
    private static final Map<UUID, List<Pin>> PINS = new HashMap<>();
    /**
     * Consecutive ticks each mob has gone without a ragdoll view; no entry means it was seen or
     * just got a pin.
     */
    private static final Map<UUID, Integer> MISSING = new HashMap<>();

    private DartPins() {}

    public static void add(Packets.DartPinS2C p) {
        List<Pin> list = PINS.computeIfAbsent(p.mob(), k -> new ArrayList<>());
        if (list.size() >= MAX_PER_MOB) {
            list.removeFirst();
        }
        Vector3f dir = new Vector3f(p.dx(), p.dy(), p.dz());
        // A zero-length direction cannot be normalized, so it falls back to +X.
        if (dir.lengthSquared() < 1.0e-8f) {
            dir.set(1f, 0f, 0f);
        }
        list.add(new Pin(new Vector3f(p.x(), p.y(), p.z()), dir.normalize(), p.kind(), p.ammo()));
        // A fresh pin restarts the unseen count for this mob.
        MISSING.remove(p.mob());
    }

    /** Drops all pins of the given mob. */
    public static void forget(UUID mob) {
        if (mob != null) {
            PINS.remove(mob);
            MISSING.remove(mob);
        }
    }

    /**
     * Call each client tick. Clears everything when no level is loaded, and drops the pins of mobs that have had no
     * ragdoll view for more than {@link #UNBOUND_TICKS} ticks.
     */
    public static void tick(Minecraft mc) {
        if (mc.level == null) {
            PINS.clear();
            MISSING.clear();
            return;
        }
        // An explicit iterator lets entries be removed during the walk.
        Iterator<Map.Entry<UUID, List<Pin>>> it = PINS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, List<Pin>> e = it.next();
            if (SarosView.find(e.getKey()) != null) {
                MISSING.remove(e.getKey());
                continue;
            }
            // Counts up on each unseen tick and resets once the view is found; with UNBOUND_TICKS
            // at 60, pins go on the 61st unseen tick in a row.
            int missing = MISSING.merge(e.getKey(), 1, Integer::sum);
            if (missing > UNBOUND_TICKS) {
                it.remove();
                MISSING.remove(e.getKey());
            }
        }
    }

    /**
     * Submit one mob's pins while the ragdoll renders, reusing its interpolated transforms.
     */
    public static void submit(
            ClientMobRagdoll rig,
            UUID mobId,
            MobSkeleton skeleton,
            SynchronizedRigidBodyTransform[] transforms,
            int[] jointParent,
            float partialTick,
            SubmitNodeCollector nodes,
            PoseStack pose,
            double camX,
            double camY,
            double camZ) {
        List<Pin> list = mobId == null ? null : PINS.get(mobId);
        if (list == null || list.isEmpty()) {
            return;
        }
        Vector3f pos = new Vector3f();
        Quaternion rot = new Quaternion();
        for (Pin p : list) {
            // An unbound pin (or one whose bone is out of range) binds to the nearest free bone first.
            if (p.bone < 0 || p.bone >= transforms.length) {
                // An out-of-range bone is dropped first, so a failed rebind leaves the pin unbound.
                p.bone = -1;
                bind(p, skeleton, transforms, jointParent, partialTick);
                // No usable bone was found; the pin stays unbound and binding is tried again on
                // the next frame.
                if (p.bone < 0) continue;
            }
            transforms[p.bone].getInterpolatedPosition(partialTick, pos);
            transforms[p.bone].getInterpolatedRotation(partialTick, rot);
            // The stored offset is in the part's frame: rotate it into world space, then move it
            // to the part's interpolated position.
            Vector3f anchor = jme3utilities.math.MyQuaternion.rotate(rot, p.local, new Vector3f()).add(pos);
            Vector3f dir = jme3utilities.math.MyQuaternion.rotate(rot, p.localDir, new Vector3f());

            pose.pushPose();
            // Positions are drawn relative to the camera.
            pose.translate(anchor.x - camX, anchor.y - camY, anchor.z - camZ);
            org.joml.Vector3f outward = new org.joml.Vector3f(dir.x, dir.y, dir.z);
            // Kind 1 draws a lodged round, 2 and 3 draw holes of two sizes, and any other kind
            // draws a syringe.
            if (p.kind == 1) {
                pose.translate(
                        -outward.x * BULLET_BACK, -outward.y * BULLET_BACK, -outward.z * BULLET_BACK);
                if (!AmmoMesh.submit(nodes, pose, p.ammo, outward, 1.0f, 0xF000F0)) {
                    // No model for this ammo: fall back to a generic bullet.
                    BulletMesh.submit(nodes, pose, outward, 1.15f, 0xF000F0, 0xFFC8C4B0);
                }
            } else if (p.kind == 2) {
                BulletMesh.hole(nodes, pose, outward, 0.035f, 0xF000F0, 0xE0180C08);
            } else if (p.kind == 3) {
                BulletMesh.hole(nodes, pose, outward, 0.09f, 0xF000F0, 0xF0100804);
            } else {
                SyringeMesh.submit(nodes, pose, outward, SCALE, 0xF000F0);
            }
            pose.popPose();
        }
    }

    /**
     * Bind the pin to the free bone whose box lies nearest to the hit point, measured in each part's own frame, and
     * store the tip on that box's surface pushed {@link #EMBED} along the line of flight.
     */
    private static void bind(
            Pin p,
            MobSkeleton skeleton,
            SynchronizedRigidBodyTransform[] transforms,
            int[] jointParent,
            float partialTick) {
        Vector3f pos = new Vector3f();
        Quaternion rot = new Quaternion();
        float best = Float.MAX_VALUE;
        // Bounded by both lists, so a skeleton with more bones than transforms never indexes past
        // the array.
        for (int b = 0; b < skeleton.bones.size() && b < transforms.length; b++) {
            Bone bone = skeleton.bones.get(b);
            // Skips bones without a part, and bones whose joint parent is 0 or more; with no
            // jointParent array only the part check applies.
            if (bone.part == null || (jointParent != null && jointParent[b] >= 0)) continue;
            transforms[b].getInterpolatedPosition(partialTick, pos);
            transforms[b].getInterpolatedRotation(partialTick, rot);
            // The inverse rotation takes the world hit point and flight direction into this part's
            // frame.
            Quaternion inv = rot.inverse();
            Vector3f local = jme3utilities.math.MyQuaternion.rotate(inv, p.world.subtract(pos), new Vector3f());
            Vector3f half = bone.halfExtents;
            // Clamping each axis to the half extents gives the nearest point of the box, so a
            // distance of zero means the hit point lies inside it.
            Vector3f surface = new Vector3f(clamp(local.x, half.x), clamp(local.y, half.y), clamp(local.z, half.z));
            float dist = surface.distance(local);
            if (dist < best) {
                best = dist;
                Vector3f localDir = jme3utilities.math.MyQuaternion.rotate(inv, p.dir, new Vector3f()).normalize();
                if (dist < 1.0e-4f) {
                    // Inside the box: walk back out along the flight line to the entry face.
                    surface = exit(local, localDir.negate(), half);
                }
                p.bone = b;
                // The tip is pushed EMBED (0.05) along the flight line into the part, so it sits
                // just under the surface.
                p.local = surface.add(localDir.mult(EMBED));
                p.localDir = localDir;
            }
        }
    }

    /** March from a point inside a box along a direction to the nearest box wall. */
    private static Vector3f exit(Vector3f from, Vector3f dir, Vector3f half) {
        float t = Float.MAX_VALUE;
        t = Math.min(t, slab(from.x, dir.x, half.x));
        t = Math.min(t, slab(from.y, dir.y, half.y));
        t = Math.min(t, slab(from.z, dir.z, half.z));
        // A direction parallel to every axis (zero length) meets no wall, so the point stays where
        // it is.
        if (t == Float.MAX_VALUE) return from.clone();
        return from.add(dir.mult(t));
    }

    /** Distance to the wall ahead on one axis, or MAX for an axis the direction runs parallel to. */
    private static float slab(float from, float dir, float half) {
        if (Math.abs(dir) < 1.0e-6f) return Float.MAX_VALUE;
        // Example: from 0.2 at dir 0.5 with half 0.5 gives (0.5 - 0.2) / 0.5 = 0.6; from 0.2 at
        // dir -1 gives (-0.5 - 0.2) / -1 = 0.7.
        return ((dir > 0 ? half : -half) - from) / dir;
    }

    private static float clamp(float v, float e) {
        return Math.max(-e, Math.min(e, v));
    }

    /**
     * world and dir are fixed when the pin is received; bone is -1 until bind sets it together
     * with local and localDir.
     */
    private static final class Pin {
        private final Vector3f world;
        private final Vector3f dir;
        private final byte kind;
        private final String ammo;
        private int bone = -1;
        private Vector3f local;
        private Vector3f localDir;

        private Pin(Vector3f world, Vector3f dir, byte kind, String ammo) {
            this.world = world;
            this.dir = dir;
            this.kind = kind;
            this.ammo = ammo;
        }
    }
}

/*
 * Builds a ragdoll skeleton from a living mob's size, facing and UUID, then simulates it with
 * verlet integration against the level's block collisions. create places pelvis, chest and head
 * nodes plus four or eight two-node limbs. It links them with bones whose length is their starting
 * distance, at least 0.12, then seeds velocities through shove. Each step moves nodes by their
 * implied velocity (pos minus prev) and slides them through blocks axis by axis. It then runs five
 * passes of bone constraints and push-out from blocks. Callers read results through node, pack,
 * rest and slots, whose indices follow node insertion order.
 */
package dev.fulton.motherbase.extract;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A chain of verlet nodes joined by bones, fitted to a mob's hitbox and flattened to a
 * float array by {@link #pack()}.
 */
public final class JointBody {

    /** One rendered bone: its role and the two nodes it spans. */
    public record Slot(RagdollRole role, int from, int to) {}

    /**
     * Nodes are only appended, by add, so the indices stored in bones and Slots stay valid for the
     * body's life.
     */
    private final List<Node> nodes = new ArrayList<>();
    private final List<Bone> bones = new ArrayList<>();
    /**
     * Extra per-node velocity, scaled by each node's flop, that shove adds; create overwrites this
     * default with a random swing.
     */
    private Vec3 tip = new Vec3(0.15, 0, 0.05);

    private JointBody() {}

    public int nodeCount() {
        return nodes.size();
    }

    public Vec3 node(int index) {
        return nodes.get(index).pos;
    }

    /** The torso's horizontal position, dropped to the bottom of the lowest node. */
    public Vec3 rest() {
        if (nodes.isEmpty()) {
            return Vec3.ZERO;
        }
        // The first node is the pelvis, because create adds it before anything else.
        Vec3 torso = nodes.getFirst().pos;
        double floor = torso.y;
        for (Node node : nodes) {
            // The result is the lowest node bottom, or the torso height if that is lower; for
            // example, a foot at y 64.10 with radius 0.07 gives 64.03.
            floor = Math.min(floor, node.pos.y - node.radius);
        }
        return new Vec3(torso.x, floor, torso.z);
    }

    public List<Slot> slots() {
        List<Slot> out = new ArrayList<>();
        for (Bone bone : bones) {
            if (bone.render) {
                out.add(new Slot(bone.role, bone.from, bone.to));
            }
        }
        return out;
    }

    /** [x, y, z] per node, in node order. */
    public float[] pack() {
        float[] flat = new float[nodes.size() * 3];
        for (int i = 0; i < nodes.size(); i++) {
            Vec3 p = nodes.get(i).pos;
            flat[i * 3] = (float) p.x;
            flat[i * 3 + 1] = (float) p.y;
            flat[i * 3 + 2] = (float) p.z;
        }
        return flat;
    }

    /** Sets each node's velocity from the horizontal hit plus the tip swing, weighted by its flop. */
    public void shove(Vec3 hit) {
        Vec3 dir = new Vec3(hit.x, 0, hit.z);
        // Only horizontal hits longer than 0.6 (0.36 squared) are cut down to length 0.55, so a
        // hit of (2, 0, 0) becomes (0.55, 0, 0).
        if (dir.lengthSqr() > 0.36) {
            dir = dir.normalize().scale(0.55);
        }
        for (Node node : nodes) {
            // A node with flop 1.2, such as the head, under a 0.55 push gets 0.55 × 0.91 ≈ 0.50
            // along the hit, plus 1.2 × tip and a drop of 0.048; feet (flop 0) get only a quarter
            // of the push.
            Vec3 v = dir.scale(0.25 + 0.55 * node.flop)
                    .add(tip.scale(node.flop))
                    .add(0, -0.04 * node.flop, 0);
            // Setting prev behind pos by v is how verlet stores velocity; the next step reads pos
            // minus prev as v.
            node.prev = node.pos.subtract(v);
            node.onGround = false;
        }
    }

    public void step(Level level) {
        for (Node node : nodes) {
            Vec3 v = node.pos.subtract(node.prev);
            if (node.onGround) {
                // Grounded nodes keep 18% of their horizontal speed and lose all vertical speed;
                // below 0.02 per tick (0.0004 squared) they stop.
                v = new Vec3(v.x * 0.18, 0, v.z * 0.18);
                if (v.x * v.x + v.z * v.z < 0.0004) {
                    v = Vec3.ZERO;
                }
            } else {
                // Airborne nodes keep 98% of their speed and gain 0.045 of downward speed per
                // step.
                v = v.scale(0.98).add(0, -0.045, 0);
            }
            // Speeds above about 1.095 (1.2 squared) are capped at 1.1.
            if (v.lengthSqr() > 1.2) {
                v = v.normalize().scale(1.1);
            }
            // prev is set before the slide, so next step's velocity is the distance actually
            // travelled after collisions.
            node.prev = node.pos;
            Move move = slide(level, node.pos, node.pos.add(v), node.radius);
            node.pos = move.pos;
            node.onGround = move.onGround;
            if (move.onGround) {
                // Levelling prev with pos drops any vertical velocity on landing.
                node.prev = new Vec3(node.prev.x, node.pos.y, node.prev.z);
            }
        }

        // Bone corrections can push nodes into blocks and push-out can stretch bones, so the two
        // alternate five times to settle both.
        for (int pass = 0; pass < 5; pass++) {
            for (Bone bone : bones) {
                hold(bone);
            }
            for (Node node : nodes) {
                if (blocked(level, node.pos, node.radius)) {
                    Vec3 fixed = lift(level, node.pos, node.radius);
                    Vec3 carry = fixed.subtract(node.pos);
                    node.pos = fixed;
                    // Moving prev by the same lift keeps the push-out from turning into upward
                    // velocity.
                    node.prev = node.prev.add(carry);
                    node.onGround = true;
                }
            }
        }

        // When every node is grounded and slower than about 0.014 horizontally, all velocities are
        // zeroed so a resting body stays still.
        boolean asleep = true;
        for (Node node : nodes) {
            Vec3 v = node.pos.subtract(node.prev);
            if (!node.onGround || v.x * v.x + v.z * v.z > 0.0002) {
                asleep = false;
                break;
            }
        }
        if (asleep) {
            for (Node node : nodes) {
                node.prev = node.pos;
            }
        }
    }

    /** Pulls the bone's two nodes back within its length range, moving the child more than the parent. */
    private void hold(Bone bone) {
        Node a = nodes.get(bone.from);
        Node b = nodes.get(bone.to);
        Vec3 diff = b.pos.subtract(a.pos);
        double d = diff.length();
        // Nearly coincident nodes are skipped, since their direction cannot be found and the
        // division below would blow up.
        if (d < 0.0001) {
            return;
        }
        // Bones may shrink to minScale of their length but never stretch; with length 1, minScale
        // 0.35 and d 1.2, reach is 1 and the correction is one sixth of diff.
        double reach = Mth.clamp(d, bone.length * bone.minScale, bone.length);
        // Errors under 0.012 are left alone to avoid constant tiny corrections.
        if (Math.abs(d - reach) < 0.012) {
            return;
        }
        Vec3 n = diff.scale((d - reach) / d);
        // Rendered bones move the from node 25% and the to node 75%; hidden bones split 15/85.
        // Shifting prev by the same amount means the correction adds no velocity.
        Vec3 toA = n.scale(bone.render ? 0.25 : 0.15);
        Vec3 toB = n.scale(bone.render ? -0.75 : -0.85);
        a.pos = a.pos.add(toA);
        a.prev = a.prev.add(toA);
        b.pos = b.pos.add(toB);
        b.prev = b.prev.add(toB);
    }

    public static JointBody create(LivingEntity victim, Vec3 hit) {
        EntityDimensions dims = victim.getType().getDimensions();
        // Heights are floored at 0.6 and widths at 0.4 before babies are halved, so a baby can be
        // as small as 0.3 by 0.2.
        float height = Math.max(0.6f, dims.height());
        float width = Math.max(0.4f, dims.width());
        if (victim.isBaby()) {
            height *= 0.5f;
            width *= 0.5f;
        }
        float rad = victim.getYRot() * Mth.DEG_TO_RAD;
        // Yaw 0 gives forward (0, 0, 1) and side (1, 0, 0).
        Vec3 forward = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
        Vec3 side = new Vec3(forward.z, 0, -forward.x);
        Vec3 floor = victim.position();
        // Seeding from the UUID gives the same mob the same limb jitter and swing every time.
        RandomSource rng = RandomSource.create(
                victim.getUUID().getLeastSignificantBits() ^ victim.getUUID().getMostSignificantBits());

        // A 1.95-tall mob gets a torso radius of 0.273.
        float torsoRadius = Mth.clamp(height * 0.14f, 0.08f, 0.55f);
        JointBody body = new JointBody();

        // The pelvis sits at 46% of the height, but never less than its radius above the feet.
        Vec3 pelvis = floor.add(0, Math.max(torsoRadius, height * 0.46), 0);
        int base = body.add(pelvis, torsoRadius, 0.65f);
        Vec3 chest = pelvis.add(forward.scale(width * 0.34)).add(0, height * 0.16, 0);
        int spine = body.add(chest, torsoRadius * 0.7f, 1.0f);
        Vec3 neck = chest.add(forward.scale(Math.min(0.22, width * 0.2))).add(0, height * 0.16, 0);
        int head = body.add(neck, torsoRadius * 0.75f, 1.2f);
        body.link(base, spine, 0.35f, RagdollRole.TORSO, true);
        body.link(spine, head, 0.22f, RagdollRole.HEAD, true);

        // For height 1.95 the thigh is 0.78 (bounds 0.4875 to 1.0725); for height 0.6 it is 0.24
        // (bounds 0.2 to 0.8).
        float thigh = Mth.clamp(height * 0.4f, Math.max(0.2f, height * 0.25f), Math.max(0.8f, height * 0.55f));
        boolean arms = upright(height, width);
        int limbs = limbCount(height, width);
        for (int i = 0; i < limbs; i++) {
            float reach = thigh;
            Vec3 shoulder;
            if (arms && limbs == 4) {
                // Upright bodies build their first two limbs as arms, mounted wider and
                // higher on the torso than the legs.
                boolean upper = i < 2;
                float sideSign = (i % 2) == 0 ? 1.0f : -1.0f;
                shoulder = pelvis
                        .add(side.scale(sideSign * width * (upper ? 0.52 : 0.18)))
                        .add(0, upper ? height * 0.10 : -height * 0.02, 0);
                reach = upper ? Mth.clamp(height * 0.34f, 0.22f, height * 0.5f) : thigh;
            } else {
                // Non-arm limbs are spread evenly around the pelvis at 0.42 of the width, each
                // turned by up to 0.35 radians of random jitter.
                double angle = (Math.PI * 2 / limbs) * i + rng.nextDouble() * 0.35;
                Vec3 outward = side.scale(Math.cos(angle) * width * 0.42)
                        .add(forward.scale(Math.sin(angle) * width * 0.42));
                shoulder = pelvis.add(outward);
            }
            body.limb(base, shoulder, floor, reach, rng, width);
        }

        // The swing has a random direction and a size of 0.06 to 0.26. A horizontal hit longer
        // than 0.1 adds 0.1 to 0.22 more along its direction.
        double spin = rng.nextDouble() * Math.PI * 2;
        Vec3 swing = new Vec3(Math.cos(spin), 0, Math.sin(spin)).scale(0.06 + rng.nextFloat() * 0.2);
        Vec3 horizontal = hit == null ? Vec3.ZERO : new Vec3(hit.x, 0, hit.z);
        if (horizontal.lengthSqr() > 0.01) {
            swing = swing.add(horizontal.normalize().scale(0.1 + rng.nextFloat() * 0.12));
        }
        body.tip = swing;
        // shove must come after tip is set, since it reads tip.
        body.shove(hit == null ? Vec3.ZERO : hit);
        return body;
    }

    /** Whether a mob of this size has its first two limbs built as arms. */
    public static boolean armsFirst(LivingEntity mob) {
        EntityDimensions dims = mob.getType().getDimensions();
        float height = Math.max(0.6f, dims.height());
        float width = Math.max(0.4f, dims.width());
        return upright(height, width) && limbCount(height, width) == 4;
    }

    private static boolean upright(float height, float width) {
        return height >= width * 1.45f;
    }

    /** Wide, low mobs get eight limbs, everything else four. */
    private static int limbCount(float height, float width) {
        // Width 1.4 and height 0.9 gives eight limbs, since 1.4 ≥ 1.035 and 0.9 ≤ 1.35.
        return width >= height * 1.15f && height <= 1.35f ? 8 : 4;
    }

    /**
     * Each limb adds a joint node at the shoulder and a foot node. A hidden, nearly rigid bone
     * (minScale 0.85) ties the joint to the torso; a rendered LIMB bone that may shrink to 15%
     * ties the joint to the foot.
     */
    private void limb(int torso, Vec3 shoulder, Vec3 floor, float reach, RandomSource rng, float bodyWidth) {
        float radius = Mth.clamp(bodyWidth * 0.12f, 0.07f, 0.28f);
        int joint = add(shoulder, radius, 0.2f);
        // Prefer a foot on the floor; if the ground is further than the limb reaches,
        // let the foot hang rather than stretching the joint apart.
        double footY = Math.max(floor.y + radius, shoulder.y - reach);
        // Each foot is offset horizontally by up to half of max(0.15, 0.45 × width) on each axis.
        double reachX = (rng.nextDouble() - 0.5) * Math.max(0.15, bodyWidth * 0.45);
        double reachZ = (rng.nextDouble() - 0.5) * Math.max(0.15, bodyWidth * 0.45);
        int foot = add(new Vec3(shoulder.x + reachX, footY, shoulder.z + reachZ), radius, 0.0f);
        link(torso, joint, 0.85f, RagdollRole.TORSO, false);
        link(joint, foot, 0.15f, RagdollRole.LIMB, true);
    }

    private int add(Vec3 pos, float radius, float flop) {
        nodes.add(new Node(pos, radius, flop));
        return nodes.size() - 1;
    }

    private void link(int from, int to, float minScale, RagdollRole role, boolean render) {
        double length = Math.max(0.12, nodes.get(from).pos.distanceTo(nodes.get(to).pos));
        bones.add(new Bone(from, to, (float) length, minScale, role, render));
    }

    /**
     * Moves vertically first, then along x, then along z, taking each axis only if the node's box
     * is clear there. A blocked downward move, a forced lift, or a block within 0.04 below a
     * falling node all count as landing.
     */
    private static Move slide(Level level, Vec3 start, Vec3 wanted, float radius) {
        double dx = wanted.x - start.x;
        double dy = wanted.y - start.y;
        double dz = wanted.z - start.z;
        Vec3 pos = start;
        boolean onGround = false;
        if (dy != 0) {
            Vec3 next = pos.add(0, dy, 0);
            if (!blocked(level, next, radius)) {
                pos = next;
            } else if (dy < 0) {
                onGround = true;
            }
        }
        if (dx != 0 && !blocked(level, pos.add(dx, 0, 0), radius)) {
            pos = pos.add(dx, 0, 0);
        }
        if (dz != 0 && !blocked(level, pos.add(0, 0, dz), radius)) {
            pos = pos.add(0, 0, dz);
        }
        if (blocked(level, pos, radius)) {
            pos = lift(level, pos, radius);
            onGround = true;
        } else if (!onGround && dy < 0 && blocked(level, pos.add(0, -0.04, 0), radius)) {
            onGround = true;
        }
        return new Move(pos, onGround);
    }

    /**
     * Tries ten steps of 0.05 upward (0.5 at most); if none is clear, the position is returned
     * unchanged.
     */
    private static Vec3 lift(Level level, Vec3 pos, float radius) {
        for (int i = 1; i <= 10; i++) {
            Vec3 up = pos.add(0, i * 0.05, 0);
            if (!blocked(level, up, radius)) {
                return up;
            }
        }
        return pos;
    }

    private static boolean blocked(Level level, Vec3 pos, float radius) {
        // The node's box is a cube with half-side equal to its radius; any block collision shape
        // touching it counts.
        AABB box = new AABB(pos.x - radius, pos.y - radius, pos.z - radius,
                pos.x + radius, pos.y + radius, pos.z + radius);
        return level.getBlockCollisions(null, box).iterator().hasNext();
    }

    private record Move(Vec3 pos, boolean onGround) {}

    private static final class Node {
        private Vec3 pos;
        private Vec3 prev;
        private final float radius;
        /**
         * Weights how strongly shove moves the node: 0 for feet, 0.2 for limb joints, up to 1.2
         * for the head.
         */
        private final float flop;
        private boolean onGround;

        private Node(Vec3 pos, float radius, float flop) {
            this.pos = pos;
            this.prev = pos;
            this.radius = radius;
            this.flop = flop;
        }
    }

    private record Bone(int from, int to, float length, float minScale, RagdollRole role, boolean render) {}
}

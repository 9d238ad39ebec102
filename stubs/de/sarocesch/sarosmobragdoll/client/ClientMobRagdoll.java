// Stand-in for the ragdoll mod's ClientMobRagdoll: one mob's ragdoll, a jointed set of Bullet rigid bodies drawn bone by bone.
package de.sarocesch.sarosmobragdoll.client;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.joints.Point2PointJoint;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.mojang.blaze3d.vertex.PoseStack;

import de.sarocesch.sarosmobragdoll.client.skeleton.Bone;
import de.sarocesch.sarosmobragdoll.client.skeleton.MobSkeleton;
import de.sarocesch.sarosmobragdoll.ragdoll.physics.BasePhysicsWorld;
import de.sarocesch.sarosmobragdoll.ragdoll.physics.SynchronizedRigidBodyTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

import jme3utilities.math.MyQuaternion;

import org.joml.Quaternionf;

public class ClientMobRagdoll {
    /** Ticks over which a ragdoll fades out at the end of its life. */
    private static final int FADE_TICKS = 20;

    private final BasePhysicsWorld world;
    private boolean removed;
    private MobSkeleton skeleton;
    private PhysicsRigidBody[] bodies;
    private final List<Point2PointJoint> joints = new ArrayList<>();
    private SynchronizedRigidBodyTransform[] transforms;
    private Vector3f tmpPos = new Vector3f();
    private Quaternion tmpRot = new Quaternion();
    private final ModelPart[] standalone;
    private final int lifetime;
    private int age;

    /** Places every bone of the skeleton at the mob's position and yaw, joins each bone to its parent, and sets them moving. */
    public ClientMobRagdoll(BasePhysicsWorld world, MobSkeleton skeleton, double x, double y, double z, float yaw,
            Vector3f velocity, int lifetime) {
        this.world = world;
        this.skeleton = skeleton;
        this.lifetime = lifetime;
        int count = skeleton.bones.size();
        this.bodies = new PhysicsRigidBody[count];
        this.transforms = new SynchronizedRigidBodyTransform[count];
        this.standalone = new ModelPart[count];
        PhysicsSpace space = world.getDynamicsWorld();
        Quaternion facing = new Quaternion().fromAngleNormalAxis((float) Math.toRadians(180.0 - yaw), Vector3f.UNIT_Y);
        Vector3f origin = new Vector3f((float) x, (float) y, (float) z);
        for (int i = 0; i < count; i++) {
            Bone bone = skeleton.bones.get(i);
            Vector3f half = bone.halfExtents;
            float mass = Math.max(0.25f, 8f * half.x * half.y * half.z * 10f);
            PhysicsRigidBody body = new PhysicsRigidBody(new BoxCollisionShape(half), mass);
            body.setPhysicsLocation(MyQuaternion.rotate(facing, bone.restCenter, new Vector3f()).addLocal(origin));
            body.setPhysicsRotation(facing.mult(bone.restRotation));
            body.setLinearVelocity(velocity);
            body.setFriction(0.8f);
            body.setDamping(0.05f, 0.3f);
            body.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_02);
            body.setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_01);
            space.addCollisionObject(body);
            bodies[i] = body;
            transforms[i] = new SynchronizedRigidBodyTransform(body);
        }
        for (int i = 0; i < count; i++) {
            Bone bone = skeleton.bones.get(i);
            if (bone.parent < 0) {
                continue;
            }
            Vector3f pivot = MyQuaternion.rotate(facing, bone.pivot, new Vector3f()).addLocal(origin);
            Point2PointJoint joint = new Point2PointJoint(bodies[bone.parent], bodies[i],
                    inFrameOf(bodies[bone.parent], pivot), inFrameOf(bodies[i], pivot));
            joint.setCollisionBetweenLinkedBodies(false);
            space.addJoint(joint);
            joints.add(joint);
        }
    }

    private static Vector3f inFrameOf(PhysicsRigidBody body, Vector3f world) {
        Vector3f offset = world.subtract(body.getPhysicsLocation(null));
        return MyQuaternion.rotateInverse(body.getPhysicsRotation(null), offset, new Vector3f());
    }

    public int bodyCount() {
        return bodies.length;
    }

    /** The rigid body of bone {@code index}, or null once removed or out of range. */
    public PhysicsRigidBody body(int index) {
        return removed || index < 0 || index >= bodies.length ? null : bodies[index];
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Takes the bodies out of the physics space; the manager drops the ragdoll on its next tick. */
    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        PhysicsSpace space = world.getDynamicsWorld();
        for (Point2PointJoint joint : joints) {
            space.removeJoint(joint);
        }
        for (PhysicsRigidBody body : bodies) {
            space.removeCollisionObject(body);
        }
    }

    /** Called once per client tick after the physics step. */
    public void tick() {
        if (removed) {
            return;
        }
        for (int i = 0; i < bodies.length; i++) {
            transforms[i].update(bodies[i]);
        }
        if (++age >= lifetime) {
            remove();
        }
    }

    private float alpha(float delta) {
        return Math.max(0f, Math.min(1f, (lifetime - age - delta) / FADE_TICKS));
    }

    /** A copy of the bone's part with its own cubes only, at rest, so children are not drawn twice. */
    private ModelPart standalone(int index, ModelPart source) {
        if (standalone[index] == null) {
            standalone[index] = new ModelPart(source.ownCubes(), Map.of());
        }
        return standalone[index];
    }

    /** Submits every bone's part at its body's interpolated pose, camera-relative. */
    public void submit(SubmitNodeCollector collector, PoseStack poseStack, double camX, double camY, double camZ,
            float delta) {
        float alpha = alpha(delta);
        if (removed || alpha <= 0f) {
            return;
        }
        int color = (int) (alpha * 255) << 24 | 0x00FFFFFF;
        for (int i = 0; i < skeleton.bones.size(); i++) {
            Bone bone = skeleton.bones.get(i);
            if (bone.part == null) {
                continue;
            }
            transforms[i].getInterpolatedPosition(delta, tmpPos);
            transforms[i].getInterpolatedRotation(delta, tmpRot);
            poseStack.pushPose();
            poseStack.translate(tmpPos.x - camX, tmpPos.y - camY, tmpPos.z - camZ);
            poseStack.rotate(new Quaternionf(tmpRot.getX(), tmpRot.getY(), tmpRot.getZ(), tmpRot.getW()));
            poseStack.scale(bone.renderScale, bone.renderScale, bone.renderScale);
            poseStack.translate(-bone.localBoxCenter.x, -bone.localBoxCenter.y, -bone.localBoxCenter.z);
            collector.submitModelPart(standalone(i, bone.part), poseStack,
                    RenderTypes.entityTranslucent(skeleton.texture), 0x00F000F0, OverlayTexture.NO_OVERLAY, null, color);
            poseStack.popPose();
        }
    }
}

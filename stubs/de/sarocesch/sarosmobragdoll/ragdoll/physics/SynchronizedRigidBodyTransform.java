// Stand-in for the ragdoll mod's SynchronizedRigidBodyTransform: a body's pose at the last two ticks, for interpolated drawing.
package de.sarocesch.sarosmobragdoll.ragdoll.physics;

import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import org.joml.Quaternionf;

public class SynchronizedRigidBodyTransform {
    private final Vector3f prevPos = new Vector3f();
    private final Vector3f pos = new Vector3f();
    private final Quaternion prevRot = new Quaternion();
    private final Quaternion rot = new Quaternion();

    public SynchronizedRigidBodyTransform(PhysicsRigidBody body) {
        body.getPhysicsLocation(pos);
        body.getPhysicsRotation(rot);
        prevPos.set(pos);
        prevRot.set(rot);
    }

    /** Called once per tick after the physics step. */
    public void update(PhysicsRigidBody body) {
        prevPos.set(pos);
        prevRot.set(rot);
        body.getPhysicsLocation(pos);
        body.getPhysicsRotation(rot);
    }

    public Vector3f getInterpolatedPosition(float delta, Vector3f store) {
        return store.set(prevPos.x + (pos.x - prevPos.x) * delta, prevPos.y + (pos.y - prevPos.y) * delta,
                prevPos.z + (pos.z - prevPos.z) * delta);
    }

    public Quaternion getInterpolatedRotation(float delta, Quaternion store) {
        Quaternionf a = new Quaternionf(prevRot.getX(), prevRot.getY(), prevRot.getZ(), prevRot.getW());
        Quaternionf b = new Quaternionf(rot.getX(), rot.getY(), rot.getZ(), rot.getW());
        a.slerp(b, delta);
        return store.set(a.x, a.y, a.z, a.w);
    }
}

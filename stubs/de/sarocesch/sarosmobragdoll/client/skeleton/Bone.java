// Stand-in for the ragdoll mod's Bone: one model part turned into one box-shaped rigid body.
package de.sarocesch.sarosmobragdoll.client.skeleton;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import net.minecraft.client.model.geom.ModelPart;

public class Bone {
    public final String name;
    public final ModelPart part;
    /** Index of the nearest ancestor bone (joint partner), -1 for a root bone. */
    public final int parent;
    /** Rest pose in entity space (relative to the mob's feet): box centre and rotation. */
    public final Vector3f restCenter;
    public final Quaternion restRotation;
    /** Half size of the box in blocks, already scaled. */
    public final Vector3f halfExtents;
    /** Centre of the part's cubes in the part's own frame, in blocks, unscaled. */
    public final Vector3f localBoxCenter;
    public final float renderScale;
    /** The part's pivot in entity space: where it joins its parent bone. */
    public final Vector3f pivot;

    public Bone(String name, ModelPart part, int parent, Vector3f restCenter, Quaternion restRotation,
            Vector3f halfExtents, Vector3f localBoxCenter, float renderScale, Vector3f pivot) {
        this.name = name;
        this.part = part;
        this.parent = parent;
        this.restCenter = restCenter;
        this.restRotation = restRotation;
        this.halfExtents = halfExtents;
        this.localBoxCenter = localBoxCenter;
        this.renderScale = renderScale;
        this.pivot = pivot;
    }
}

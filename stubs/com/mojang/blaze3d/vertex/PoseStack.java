// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: a real stack of pose and normal matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        poses.addLast(last().copy());
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("pose stack underflow");
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        // Only exactly equal factors count as uniform here, unlike Minecraft, which compares
        // absolute values and flips the normal by each factor's sign; a mirror (-1, 1, 1) scales
        // the normal by (1, -1, -1) here but (-1, 1, 1) there.
        if (x == y && y == z) {
            if (x < 0) p.normal.scale(-1f);
            return;
        }
        float ix = 1f / x, iy = 1f / y, iz = 1f / z;
        float cube = (float) Math.cbrt(ix * iy * iz);
        p.normal.scale(cube * ix, cube * iy, cube * iz);
    }

    public void rotate(Quaternionfc rotation) {
        Pose p = last();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        public Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public void set(Pose other) {
            pose.set(other.pose);
            normal.set(other.normal);
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }

        public Vector3f transformPosition(float x, float y, float z) {
            return pose.transformPosition(x, y, z, new Vector3f());
        }

        public Vector3f transformNormal(float x, float y, float z) {
            Vector3f n = normal.transform(x, y, z, new Vector3f());
            return n.lengthSquared() > 0 ? n.normalize() : n;
        }
    }
}

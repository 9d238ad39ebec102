// Stand-in for Minecraft's com.mojang.math.Transformation: an affine transform (display entities) kept as a JOML matrix.
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class Transformation {
    private final Matrix4f matrix;

    public Transformation(Matrix4fc matrix) {
        this.matrix = matrix == null ? new Matrix4f() : new Matrix4f(matrix);
    }

    public Transformation(Vector3fc translation, Quaternionfc leftRotation, Vector3fc scale, Quaternionfc rightRotation) {
        this.matrix = new Matrix4f().translation(translation == null ? new Vector3f() : translation)
                .rotate(leftRotation == null ? new Quaternionf() : leftRotation)
                .scale(scale == null ? new Vector3f(1f, 1f, 1f) : scale)
                .rotate(rightRotation == null ? new Quaternionf() : rightRotation);
    }

    public static Transformation identity() {
        return new Transformation(new Matrix4f());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Transformation t && t.matrix.equals(matrix);
    }

    @Override
    public int hashCode() {
        return matrix.hashCode();
    }
}

// Stand-in for Minecraft's com.mojang.math.Transformation: an affine transform (display entities) kept as a JOML matrix.
package com.mojang.math;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class Transformation {
    private final Matrix4f matrix;
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Matrix4fc matrix) {
        this.matrix = matrix == null ? new Matrix4f() : new Matrix4f(matrix);
        this.translation = this.matrix.getTranslation(new Vector3f());
        this.scale = this.matrix.getScale(new Vector3f());
        this.leftRotation = new Quaternionf().setFromUnnormalized(this.matrix.get3x3(new Matrix3f()));
        this.rightRotation = new Quaternionf();
    }

    public Transformation(Vector3fc translation, Quaternionfc leftRotation, Vector3fc scale, Quaternionfc rightRotation) {
        this.translation = translation == null ? new Vector3f() : new Vector3f(translation);
        this.leftRotation = leftRotation == null ? new Quaternionf() : new Quaternionf(leftRotation);
        this.scale = scale == null ? new Vector3f(1f, 1f, 1f) : new Vector3f(scale);
        this.rightRotation = rightRotation == null ? new Quaternionf() : new Quaternionf(rightRotation);
        this.matrix = new Matrix4f().translation(this.translation).rotate(this.leftRotation)
                .scale(this.scale).rotate(this.rightRotation);
    }

    public static Transformation identity() {
        return new Transformation(new Matrix4f());
    }

    public Vector3f getTranslation() {
        return new Vector3f(translation);
    }

    public Vector3f getScale() {
        return new Vector3f(scale);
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

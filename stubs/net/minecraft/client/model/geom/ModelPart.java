// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: a posed part with cubes and named children that emits real cube vertices.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1f;
    public float yScale = 1f;
    public float zScale = 1f;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private float[] initialPose = new float[9];

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
        storeInitialPose();
    }

    /** Stand-in helper: sets the offset and rotation and keeps them as the rest pose. */
    public ModelPart setPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
        storeInitialPose();
        return this;
    }

    private void storeInitialPose() {
        initialPose = new float[] {x, y, z, xRot, yRot, zRot, xScale, yScale, zScale};
    }

    public void resetPose() {
        x = initialPose[0];
        y = initialPose[1];
        z = initialPose[2];
        xRot = initialPose[3];
        yRot = initialPose[4];
        zRot = initialPose[5];
        xScale = initialPose[6];
        yScale = initialPose[7];
        zScale = initialPose[8];
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Calls the visitor for this part and every descendant. */
    public void visit(java.util.function.Consumer<ModelPart> visitor) {
        visitor.accept(this);
        for (ModelPart child : children.values()) child.visit(visitor);
    }

    /** Stand-in helper for the ragdoll stand-in's skeleton builder: this part's own cubes and named children. */
    public List<Cube> ownCubes() {
        return cubes;
    }

    public Map<String, ModelPart> childParts() {
        return children;
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0f || yRot != 0f || zRot != 0f) {
            pose.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1f || yScale != 1f || zScale != 1f) {
            pose.scale(xScale, yScale, zScale);
        }
    }

    /** Emits this part's cubes and its children's, each in its own frame. */
    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        if (!skipDraw) {
            for (Cube cube : cubes) cube.compile(pose.last(), consumer, light, overlay, color);
        }
        for (ModelPart child : children.values()) child.render(pose, consumer, light, overlay, color);
        pose.popPose();
    }

    /** An axis-aligned box in 1/16 block units. */
    public static final class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        /** Six faces, four vertices each (QUADS). */
        public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            float x0 = minX / 16f, y0 = minY / 16f, z0 = minZ / 16f;
            float x1 = maxX / 16f, y1 = maxY / 16f, z1 = maxZ / 16f;
            face(pose, consumer, light, overlay, color, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
            face(pose, consumer, light, overlay, color, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
            face(pose, consumer, light, overlay, color, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
            face(pose, consumer, light, overlay, color, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
            face(pose, consumer, light, overlay, color, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
            face(pose, consumer, light, overlay, color, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        }

        private static void face(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color,
                                 float nx, float ny, float nz, float... p) {
            // Every face maps the whole 0 to 1 texture range in this stub, whereas Minecraft's
            // cubes take per-face UVs from the part's texture offset and size.
            float[] us = {0f, 1f, 1f, 0f};
            float[] vs = {1f, 1f, 0f, 0f};
            for (int i = 0; i < 4; i++) {
                consumer.addVertex(pose, p[i * 3], p[i * 3 + 1], p[i * 3 + 2])
                        .setColor(color)
                        .setUv(us[i], vs[i])
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(pose, nx, ny, nz);
            }
        }
    }
}

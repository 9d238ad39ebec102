package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Procedural shot pieces drawn over the plain white texture and coloured by their vertices: a generic round (a
 * closed cylinder with a cone nose) for ammo without a model, and a flat soft-edged disc for holes and splashes.
 * Both are authored along +X and turned so +X points along {@code dir}.
 */
public final class BulletMesh {
    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("fulton", "textures/entity/white.png");

    /** Sides of the round and of the disc. */
    private static final int ROUND_SIDES = 8;
    private static final int DISC_SIDES = 12;
    /** Round at scale 1: tail at -0.08, shoulder at 0, nose tip at +0.04, radius 0.018 (blocks). */
    private static final float TAIL = -0.08f;
    private static final float NOSE = 0.04f;
    private static final float RADIUS = 0.018f;
    /** Unit normal of the nose cone: (RADIUS / NOSE, 1) normalised, split into its X and radial parts. */
    private static final float CONE_X = (float) (RADIUS / NOSE / Math.sqrt(1 + (RADIUS / NOSE) * (RADIUS / NOSE)));
    private static final float CONE_R = (float) (1 / Math.sqrt(1 + (RADIUS / NOSE) * (RADIUS / NOSE)));
    /** The disc floats this far out along dir, so it does not fight with the surface it marks. */
    private static final float LIFT = 0.002f;

    private BulletMesh() {
    }

    /** Submit a generic round, nose along {@code dir}. */
    public static void submit(final SubmitNodeCollector collector, final PoseStack poses, final Vector3f dir,
                              final float scale, final int light, final int argb) {
        poses.pushPose();
        face(poses, dir);
        poses.scale(scale, scale, scale);
        collector.submitCustomGeometry(poses, type(argb), (pose, vc) -> round(pose, vc, light, argb));
        poses.popPose();
    }

    /** Submit a flat disc of the given radius facing along {@code dir}: centre in {@code argb}, rim clear. */
    public static void hole(final SubmitNodeCollector collector, final PoseStack poses, final Vector3f dir,
                            final float radius, final int light, final int argb) {
        poses.pushPose();
        face(poses, dir);
        collector.submitCustomGeometry(poses, RenderTypes.entityTranslucent(WHITE),
                (pose, vc) -> disc(pose, vc, radius, light, argb));
        poses.popPose();
    }

    private static void face(final PoseStack poses, final Vector3f dir) {
        // A near-zero direction leaves the piece on +X rather than rotating towards a degenerate vector.
        if (dir.lengthSquared() > 1.0e-8f) {
            poses.rotate(new Quaternionf().rotationTo(1, 0, 0, dir.x, dir.y, dir.z));
        }
    }

    private static RenderType type(final int argb) {
        // An opaque colour draws cut out; any alpha below 255 needs the translucent type to show.
        return (argb >>> 24) == 0xFF ? RenderTypes.entityCutout(WHITE) : RenderTypes.entityTranslucent(WHITE);
    }

    /** Per side: one body quad, one nose triangle and one tail-cap triangle, each sent as four vertices. */
    private static void round(final PoseStack.Pose pose, final VertexConsumer vc, final int light, final int argb) {
        for (int i = 0; i < ROUND_SIDES; i++) {
            final float a0 = Mth.TWO_PI * i / ROUND_SIDES;
            final float a1 = Mth.TWO_PI * (i + 1) / ROUND_SIDES;
            final float y0 = Mth.cos(a0) * RADIUS, z0 = Mth.sin(a0) * RADIUS;
            final float y1 = Mth.cos(a1) * RADIUS, z1 = Mth.sin(a1) * RADIUS;
            final float ny0 = Mth.cos(a0), nz0 = Mth.sin(a0);
            final float ny1 = Mth.cos(a1), nz1 = Mth.sin(a1);
            // Body: tail to shoulder, normals straight out.
            put(vc, pose, TAIL, y0, z0, 0, ny0, nz0, argb, light);
            put(vc, pose, TAIL, y1, z1, 0, ny1, nz1, argb, light);
            put(vc, pose, 0, y1, z1, 0, ny1, nz1, argb, light);
            put(vc, pose, 0, y0, z0, 0, ny0, nz0, argb, light);
            // Nose: shoulder to tip, normals leaning forward with the cone.
            put(vc, pose, 0, y0, z0, CONE_X, ny0 * CONE_R, nz0 * CONE_R, argb, light);
            put(vc, pose, 0, y1, z1, CONE_X, ny1 * CONE_R, nz1 * CONE_R, argb, light);
            put(vc, pose, NOSE, 0, 0, 1, 0, 0, argb, light);
            put(vc, pose, NOSE, 0, 0, 1, 0, 0, argb, light);
            // Tail cap: facing -X.
            put(vc, pose, TAIL, y1, z1, -1, 0, 0, argb, light);
            put(vc, pose, TAIL, y0, z0, -1, 0, 0, argb, light);
            put(vc, pose, TAIL, 0, 0, -1, 0, 0, argb, light);
            put(vc, pose, TAIL, 0, 0, -1, 0, 0, argb, light);
        }
    }

    /** A triangle fan in the YZ plane; each triangle is sent for the front (+X) and again reversed for the back. */
    private static void disc(final PoseStack.Pose pose, final VertexConsumer vc, final float radius,
                             final int light, final int argb) {
        final int rim = argb & 0x00FFFFFF;
        for (int i = 0; i < DISC_SIDES; i++) {
            final float a0 = Mth.TWO_PI * i / DISC_SIDES;
            final float a1 = Mth.TWO_PI * (i + 1) / DISC_SIDES;
            final float y0 = Mth.cos(a0) * radius, z0 = Mth.sin(a0) * radius;
            final float y1 = Mth.cos(a1) * radius, z1 = Mth.sin(a1) * radius;
            put(vc, pose, LIFT, 0, 0, 1, 0, 0, argb, light);
            put(vc, pose, LIFT, y0, z0, 1, 0, 0, rim, light);
            put(vc, pose, LIFT, y1, z1, 1, 0, 0, rim, light);
            put(vc, pose, LIFT, y1, z1, 1, 0, 0, rim, light);
            put(vc, pose, LIFT, 0, 0, -1, 0, 0, argb, light);
            put(vc, pose, LIFT, y1, z1, -1, 0, 0, rim, light);
            put(vc, pose, LIFT, y0, z0, -1, 0, 0, rim, light);
            put(vc, pose, LIFT, y0, z0, -1, 0, 0, rim, light);
        }
    }

    private static void put(final VertexConsumer vc, final PoseStack.Pose pose, final float x, final float y,
                            final float z, final float nx, final float ny, final float nz, final int argb,
                            final int light) {
        vc.addVertex(pose, x, y, z)
                .setColor(argb)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}

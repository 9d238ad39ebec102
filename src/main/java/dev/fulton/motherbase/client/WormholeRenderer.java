/*
 * Draws a glowing wormhole for WormholePortal entities as procedural geometry, with no model file.
 * Each frame extractRenderState copies the entity's interpolated radius and an ever-growing spin
 * angle into a State. Then submit queues two geometry batches that read that State: an untextured
 * one and a swirl-textured one. Every shape builder works in unit space, where 1.0 is the rim, and
 * feeds quad, which writes each face for both sides through vert. Animation comes only from spin,
 * which sets rotations, pulses and fades.
 */
package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.fulton.motherbase.extract.WormholePortal;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class WormholeRenderer extends EntityRenderer<WormholePortal, WormholeRenderer.State> {

    private static final Identifier SWIRL = Identifier.fromNamespaceAndPath("fulton", "textures/entity/wormhole_swirl.png");
    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("fulton", "textures/entity/white.png");
    private static final float TAU = (float) (Math.PI * 2.0);

    public WormholeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /**
     * Runs before submit each frame. The radius is clamped to at least 0.05 so the scaled geometry
     * never collapses to nothing. Spin grows by 0.42 per tick and blends in partialTick: at tick
     * 100 with partialTick 0.5 it is 100.5 × 0.42 = 42.21.
     */
    @Override
    public void extractRenderState(WormholePortal entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.radius = Math.max(0.05f, entity.radius(partialTick));
        state.spin = (entity.tickCount + partialTick) * 0.42f;
        // Called on every render-state extraction, so it runs once per frame the portal is drawn.
        WormholeHum.follow(entity);
    }

    /**
     * Queues the white-textured batch first, then the swirl-textured batch, and both scale by the
     * same State radius. In the first batch the dark backing disc uses extent 0.92, so it stays
     * inside the horizon tube at 1.01.
     */
    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // full-bright packed light
        int light = 15728880;
        RenderType solid = RenderTypes.entityTranslucentEmissive(WHITE);
        RenderType glow = RenderTypes.entityTranslucentEmissive(SWIRL);

        collector.submitCustomGeometry(pose, solid, (p, c) -> {
            // A fresh stack is seeded from the supplied pose, so the radius scale never leaks back
            // into the caller's pose.
            PoseStack pp = new PoseStack();
            pp.last().set(p);
            float r = state.radius;
            pp.scale(r, r, r);
            PoseStack.Pose at = pp.last();

            disc(c, at, light, 0.0f, 0.92f, 40, 0xE6140804);
            horizon(c, at, light, state.spin);
            halo(c, at, light, state.spin);
            beams(c, at, light, state.spin);
            shock(c, at, light, state.spin);
            motes(c, at, light, state.spin);
        });

        collector.submitCustomGeometry(pose, glow, (p, c) -> {
            PoseStack pp = new PoseStack();
            pp.last().set(p);
            float r = state.radius;
            pp.scale(r, r, r);
            PoseStack.Pose at = pp.last();

            // Two swirl layers, the second smaller and spinning 1.7 times as fast the other way,
            // with a lower alpha in its tint's top byte.
            disc(c, at, light, state.spin, 1.0f, 48, 0xFFFFFFFF);
            disc(c, at, light, -state.spin * 1.7f, 0.78f, 36, 0x8CFFFFFF);
        });
    }

    /**
     * A disc built from three stepped rings per segment, dipping toward the centre,
     * with a radial UV that is rotated by the spin.
     */
    private static void disc(VertexConsumer c, PoseStack.Pose p, int light, float spin,
                             float extent, int segments, int tint) {
        // Each segment spans TAU/segments radians. The three bands run 0 to 0.42, 0.42 to 0.78 and
        // 0.78 to 1.0 of extent. Each band's outer height equals the next band's inner height, so
        // the stepped surface has no cracks.
        for (int i = 0; i < segments; i++) {
            float a0 = TAU * i / segments;
            float a1 = TAU * (i + 1) / segments;
            ring(c, p, light, spin, a0, a1, 0.0f, extent * 0.42f, -0.070f, -0.045f, tint);
            ring(c, p, light, spin, a0, a1, extent * 0.42f, extent * 0.78f, -0.045f, -0.010f, tint);
            ring(c, p, light, spin, a0, a1, extent * 0.78f, extent, -0.010f, 0.020f, tint);
        }
    }

    /**
     * Builds one band of one segment at the given angles. The fixed normal (0, −1, 0) ignores the
     * band's slope.
     */
    private static void ring(VertexConsumer c, PoseStack.Pose p, int light, float spin,
                             float a0, float a1, float rin, float rout, float yIn, float yOut,
                             int tint) {
        quad(c, p, light,
                Mth.cos(a0) * rin, yIn, Mth.sin(a0) * rin,
                Mth.cos(a0) * rout, yOut, Mth.sin(a0) * rout,
                Mth.cos(a1) * rout, yOut, Mth.sin(a1) * rout,
                Mth.cos(a1) * rin, yIn, Mth.sin(a1) * rin,
                uv(a0, rin, spin), uv(a0, rout, spin), uv(a1, rout, spin), uv(a1, rin, spin),
                tint, 0.0f, -1.0f, 0.0f);
    }

    /**
     * Maps polar position onto the texture around its centre (0.5, 0.5), with radius 1.0 reaching
     * the texture edge. Sampling at angle − spin makes the image appear turned by +spin. At angle
     * 0, radius 1 and spin 0 this gives (1.0, 0.5).
     */
    private static float[] uv(float angle, float radius, float spin) {
        return new float[]{
                0.5f + Mth.cos(angle - spin) * radius * 0.5f,
                0.5f + Mth.sin(angle - spin) * radius * 0.5f};
    }

    /** The horizon: two counter-rotating tubes, one on the rim and a fainter one just inside it. */
    private static void horizon(VertexConsumer c, PoseStack.Pose p, int light, float spin) {
        tube(c, p, light, spin * 0.25f, 1.0f + 0.01f, 0.028f, 0xFFFFF2A0);
        tube(c, p, light, -spin * 0.55f, 0.90f, 0.014f, 0xE0FF6A12);
    }

    /**
     * A torus, 48 segments around the ring and 6 around the tube. The spin offsets only the major
     * angle, so the whole tube rotates in place. UVs run 0 to 1 along both directions. Each quad
     * takes the normal of its first corner.
     */
    private static void tube(VertexConsumer c, PoseStack.Pose p, int light, float spin,
                             float ring, float radius, int tint) {
        int major = 48;
        int minor = 6;
        for (int i = 0; i < major; i++) {
            float a0 = spin + TAU * i / major;
            float a1 = spin + TAU * (i + 1) / major;
            for (int j = 0; j < minor; j++) {
                float b0 = TAU * j / minor;
                float b1 = TAU * (j + 1) / minor;
                float[] q00 = tubeAt(a0, b0, ring, radius);
                float[] q10 = tubeAt(a1, b0, ring, radius);
                float[] q11 = tubeAt(a1, b1, ring, radius);
                float[] q01 = tubeAt(a0, b1, ring, radius);
                quad(c, p, light,
                        q00[0], q00[1], q00[2], q10[0], q10[1], q10[2],
                        q11[0], q11[1], q11[2], q01[0], q01[1], q01[2],
                        i / (float) major, j / (float) minor,
                        (i + 1) / (float) major, j / (float) minor,
                        (i + 1) / (float) major, (j + 1) / (float) minor,
                        i / (float) major, (j + 1) / (float) minor,
                        tint, q00[3], q00[4], q00[5]);
            }
        }
    }

    /** Point + outward normal for one torus-tube vertex. */
    private static float[] tubeAt(float a, float b, float ring, float radius) {
        float cb = Mth.cos(b);
        float sb = Mth.sin(b);
        float reach = ring + radius * cb;
        return new float[]{
                Mth.cos(a) * reach, radius * sb + 0.02f, Mth.sin(a) * reach,
                Mth.cos(a) * cb, sb, Mth.sin(a) * cb};
    }

    /**
     * The halo: a faint flat ring just past the rim, plus a ripple that expands
     * outward and fades as it goes.
     */
    private static void halo(VertexConsumer c, PoseStack.Pose p, int light, float spin) {
        // The phase f is the fractional part of spin × 0.22, so the ripple restarts every 0.0924
        // phase per tick, about every 10.8 ticks. For example, at f = 0.5 the ring sits at 1.40
        // with alpha 55. At the restart it jumps from near 1.75 and alpha near 0 back to 1.05 and
        // alpha 110.
        annulus(c, p, light, 1.0f, 1.62f, 0.015f, 0x66FF5A10);
        float f = spin * 0.22f;
        f -= (float) Math.floor(f);
        float rr = 1.05f + f * 0.70f;
        int alpha = (int) (110.0f * (1.0f - f));
        annulus(c, p, light, rr, rr + 0.045f, 0.020f, (alpha << 24) | 0x00FFD060);
    }

    /**
     * A flat ring of 40 segments at a fixed height. Every UV is the texture centre, so colour
     * comes from the tint.
     */
    private static void annulus(VertexConsumer c, PoseStack.Pose p, int light,
                                float rin, float rout, float y, int tint) {
        int segments = 40;
        for (int i = 0; i < segments; i++) {
            float a0 = TAU * i / segments;
            float a1 = TAU * (i + 1) / segments;
            quad(c, p, light,
                    Mth.cos(a0) * rin, y, Mth.sin(a0) * rin,
                    Mth.cos(a0) * rout, y, Mth.sin(a0) * rout,
                    Mth.cos(a1) * rout, y, Mth.sin(a1) * rout,
                    Mth.cos(a1) * rin, y, Mth.sin(a1) * rin,
                    0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f,
                    tint, 0.0f, -1.0f, 0.0f);
        }
    }

    /**
     * Seven faint wisps spiralling down and inward from near the rim toward the
     * centre, rotating against the spin and fading as they narrow.
     */
    private static void beams(VertexConsumer c, PoseStack.Pose p, int light, float spin) {
        // Seven wisps of 8 steps each. Along a wisp, y falls from −0.02 to −0.50 and radius
        // shrinks from 0.72 to 0.16. The angle twists 1.10 rad and the half-width narrows from
        // 0.030 toward 0.018. Alpha drops from 70 on the first step to 8 on the last (t0 = 0.875).
        int count = 7;
        for (int i = 0; i < count; i++) {
            float band = TAU * i / count;
            int steps = 8;
            for (int s = 0; s < steps; s++) {
                float t0 = s / (float) steps;
                float t1 = (s + 1) / (float) steps;
                float y0 = -0.020f - t0 * 0.48f;
                float y1 = -0.020f - t1 * 0.48f;
                float r0 = Mth.lerp(t0, 0.72f, 0.16f);
                float r1 = Mth.lerp(t1, 0.72f, 0.16f);
                float a0 = -spin * 0.35f + band + t0 * 1.10f;
                float a1 = -spin * 0.35f + band + t1 * 1.10f;
                float half = 0.030f * (1.0f - t0 * 0.4f); // angular half-width of the wisp
                int alpha = (int) (70.0f * (1.0f - t0));
                int tint = (alpha << 24) | 0x00FF8A28;
                // The normal points out along a0 with a slight upward tilt.
                quad(c, p, light,
                        Mth.cos(a0 - half) * r0, y0, Mth.sin(a0 - half) * r0,
                        Mth.cos(a0 + half) * r0, y0, Mth.sin(a0 + half) * r0,
                        Mth.cos(a1 + half) * r1, y1, Mth.sin(a1 + half) * r1,
                        Mth.cos(a1 - half) * r1, y1, Mth.sin(a1 - half) * r1,
                        0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f,
                        tint, Mth.cos(a0), 0.2f, Mth.sin(a0));
            }
        }
    }

    /** A small flickering bright ring just below the centre. */
    private static void shock(VertexConsumer c, PoseStack.Pose p, int light, float spin) {
        // Pulse stays in 0 to 1, so alpha swings between 200 and 240. At 0.42 × 6 = 2.52 rad per
        // tick, a full flicker takes about 2.5 ticks. The ring sits at y −0.090, just below the
        // disc's centre at −0.070.
        float pulse = 0.5f + 0.5f * Mth.sin(spin * 6.0f);
        annulus(c, p, light, 0.05f, 0.18f, -0.090f, ((int) (200.0f + 40.0f * pulse) << 24) | 0x00FFE070);
    }

    /** Eight small crossed-quad sparks orbiting along the rim, bobbing up and down. */
    private static void motes(VertexConsumer c, PoseStack.Pose p, int light, float spin) {
        // Sparks orbit at 2.4 times the spin. Radius wobbles between 0.98 and 1.06, with a
        // per-index phase so they drift out of step. Sparks 0, 3 and 6 are larger, and the two
        // tints alternate by parity.
        int count = 8;
        for (int i = 0; i < count; i++) {
            float a = spin * 2.4f + TAU * i / count;
            float lift = 0.030f * Mth.sin(spin * 4.0f + i);
            float r = 1.02f + 0.040f * Mth.sin(spin * 3.0f + i * 1.7f);
            float x = Mth.cos(a) * r;
            float z = Mth.sin(a) * r;
            float y = 0.040f + lift;
            float s = (i % 3 == 0) ? 0.045f : 0.028f;
            int tint = (i % 2 == 0) ? 0xFFFFE56A : 0xFFFF4E08;
            // Two perpendicular upright quads, one facing along z and one along x, each 2s wide
            // and s tall, so the spark reads from most horizontal directions.
            quad(c, p, light, x - s, y, z, x + s, y, z, x + s, y + s, z, x - s, y + s, z,
                    0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, tint, 0, 1, 0);
            quad(c, p, light, x, y, z - s, x, y, z + s, x, y + s, z + s, x, y + s, z - s,
                    0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, tint, 1, 0, 0);
        }
    }

    /**
     * Writes each face twice. First it uses the corner order 0,1,2 / 0,2,3 with the given normal.
     * Then it reverses to 0,2,1 / 0,3,2 with the normal negated, so the face is emitted for both
     * sides. Twelve vertices go out per call.
     */
    private static void quad(VertexConsumer c, PoseStack.Pose p, int light,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3,
                             int tint, float nx, float ny, float nz) {
        vert(c, p, light, x0, y0, z0, u0, v0, tint, nx, ny, nz);
        vert(c, p, light, x1, y1, z1, u1, v1, tint, nx, ny, nz);
        vert(c, p, light, x2, y2, z2, u2, v2, tint, nx, ny, nz);
        vert(c, p, light, x0, y0, z0, u0, v0, tint, nx, ny, nz);
        vert(c, p, light, x2, y2, z2, u2, v2, tint, nx, ny, nz);
        vert(c, p, light, x3, y3, z3, u3, v3, tint, nx, ny, nz);
        vert(c, p, light, x0, y0, z0, u0, v0, tint, -nx, -ny, -nz);
        vert(c, p, light, x2, y2, z2, u2, v2, tint, -nx, -ny, -nz);
        vert(c, p, light, x1, y1, z1, u1, v1, tint, -nx, -ny, -nz);
        vert(c, p, light, x0, y0, z0, u0, v0, tint, -nx, -ny, -nz);
        vert(c, p, light, x3, y3, z3, u3, v3, tint, -nx, -ny, -nz);
        vert(c, p, light, x2, y2, z2, u2, v2, tint, -nx, -ny, -nz);
    }

    /**
     * Convenience overload that unpacks two-element UV arrays, such as those from uv, into the
     * scalar form.
     */
    private static void quad(VertexConsumer c, PoseStack.Pose p, int light,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float[] uv0, float[] uv1, float[] uv2, float[] uv3,
                             int tint, float nx, float ny, float nz) {
        quad(c, p, light, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3,
                uv0[0], uv0[1], uv1[0], uv1[1], uv2[0], uv2[1], uv3[0], uv3[1], tint, nx, ny, nz);
    }

    /**
     * Position and normal both go through the pose, so the radius scale and entity placement
     * apply. Overlay is fixed to none and the tint is one packed colour.
     */
    private static void vert(VertexConsumer c, PoseStack.Pose p, int light,
                             float x, float y, float z, float u, float v,
                             int tint, float nx, float ny, float nz) {
        c.addVertex(p, x, y, z)
                .setColor(tint)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(p, nx, ny, nz);
    }

    /**
     * Filled by extractRenderState and read inside the submit lambdas. Radius defaults to 1.0
     * until the first extraction.
     */
    public static final class State extends EntityRenderState {
        private float radius = 1.0f;
        private float spin;
    }
}

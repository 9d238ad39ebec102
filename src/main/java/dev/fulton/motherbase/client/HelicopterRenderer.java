/*
 * Draws the helicopter entity from a binary mesh loaded once through the resource manager. Each
 * frame, extractRenderState fills a State with interpolated angles, rotor angle, bob, fade and a
 * door openness that eases over real time; that openness and its timestamp are kept in static maps
 * keyed by entity id. submit queues a solid pass and a glass pass. Each pass positions the model
 * with place and runs every triangle through draw, where move animates door and rotor vertices and
 * put blends the table tint with per-vertex paint.
 */
package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.travel.Helicopter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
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

import org.joml.Quaternionf;

/** Draws the helicopter from a rigged mesh with a sliding door and turning main and tail rotors. */
public class HelicopterRenderer extends EntityRenderer<Helicopter, HelicopterRenderer.State> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("fulton", "textures/entity/heli_skin.png");
    private static final Identifier MESH = Identifier.fromNamespaceAndPath("fulton", "models/blackfoot.bin");

    private static final float DEG = Mth.DEG_TO_RAD;
    /**
     * How far door parts move along z when the door is fully open.
     */
    private static final float DOOR_SLIDE = 1.6F;
    /**
     * Indexed by the low three bits of a colour id. The top byte is alpha, which tint reads as 255
     * when it is 0. Colour id 1 is drawn only in the glass pass.
     */
    private static final int[] TINTS = {
            0xFFFFFFFF,
            0xB8D4E6F2,
            0xFFFFFFFF,
            0xFFFFFFFF,
            0xFF8E9498,
            0xFF5C6168
    };
    /**
     * Keyed by entity id so that door easing carries across frames even though each State is
     * rebuilt.
     */
    private static final Map<Integer, Float> DOOR_OPEN = new HashMap<>();
    private static final Map<Integer, Long> DOOR_CLOCK = new HashMap<>();

    public HelicopterRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 4.5F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(Helicopter heli, State state, float partial) {
        super.extractRenderState(heli, state, partial);

        // rotLerp interpolates across the wrap-around, so going from 350 to 10 passes through 0.
        state.yaw = Mth.rotLerp(partial, heli.yRotO, heli.getYRot());
        state.pitch = Mth.lerp(partial, heli.xRotO, heli.getXRot());
        state.phase = heli.phase();
        // Degrees per tick: 18 in phases 0 and 2, 72 in every other phase.
        float spinSpeed = (state.phase == 0 || state.phase == 2) ? 18.0F : 72.0F;
        state.spin = (heli.tickCount + partial) * spinSpeed;
        // The bob has amplitude 0.03 and a period near 63 ticks (2π / 0.1), and is off in phases
        // 1, 3 and 4.
        state.bob = (state.phase == 1 || state.phase == 3 || state.phase == 4)
                ? 0.0F : Mth.sin((heli.tickCount + partial) * 0.1F) * 0.03F;
        state.fade = 1.0F;
        if (state.phase == 4) {
            // Fade out as the helicopter climbs away.
            float lift = Math.max(0.0F, heli.lift() - 28.0F);
            // Fade starts once lift() passes 40 and reaches 0 at 110. For example, lift() = 75
            // gives 47, then (47 - 12) / 70 = 0.5, so fade is 0.5.
            state.fade = 1.0F - Mth.clamp((lift - 12.0F) / 70.0F, 0.0F, 1.0F);
        }

        boolean wantOpen = state.phase == 0 || state.phase == 2;
        int id = heli.getId();
        float target = wantOpen ? 1.0F : 0.0F;
        long now = System.nanoTime();
        // For a new id, last equals now, so dt is 0 and the door starts at its target.
        long last = DOOR_CLOCK.getOrDefault(id, now);
        DOOR_CLOCK.put(id, now);
        float dt = Mth.clamp((now - last) / 1_000_000_000.0F, 0.0F, 0.05F);
        float open = DOOR_OPEN.getOrDefault(id, target);
        // Exponential easing at rate 7 per second, with dt clamped to 0..0.05 s. One capped step
        // gives 1 - e^-0.35 ≈ 0.30, moving a closed door to about 0.30 open. Within 0.004 of the
        // target it snaps exactly to it.
        open += (target - open) * (1.0F - (float) Math.exp(-dt * 7.0F));
        if (Math.abs(target - open) < 0.004F) open = target;
        DOOR_OPEN.put(id, open);
        state.door = open;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        BlackfootMesh mesh = mesh();
        if (mesh == null) return;
        int light = state.lightCoords;
        // Below 250 (fade under about 0.98), solid parts switch from cutout to translucent so the
        // fade can show.
        int alpha = (int) (state.fade * 255.0F);
        RenderType solid = alpha < 250 ? RenderTypes.entityTranslucent(TEXTURE) : RenderTypes.entityCutout(TEXTURE);
        // Glass is drawn in its own translucent pass.
        RenderType glass = RenderTypes.entityTranslucent(TEXTURE);

        collector.submitCustomGeometry(pose, solid, (mat, consumer) -> {
            // A fresh stack receives the collector's matrix, so place changes only this copy.
            PoseStack work = new PoseStack();
            work.last().set(mat);
            place(work, state);
            draw(consumer, work.last(), light, alpha, mesh, state, false);
        });
        collector.submitCustomGeometry(pose, glass, (mat, consumer) -> {
            PoseStack work = new PoseStack();
            work.last().set(mat);
            place(work, state);
            draw(consumer, work.last(), light, alpha, mesh, state, true);
        });
    }

    /**
     * Applies yaw, then pitch about the yawed X axis, then the bob, which therefore moves along
     * the model's own tilted up axis.
     */
    private static void place(PoseStack work, State state) {
        work.rotate(new Quaternionf().rotationY((180.0F - state.yaw) * DEG));
        work.rotate(new Quaternionf().rotationX(-state.pitch * DEG));
        work.translate(0.0F, state.bob, 0.0F);
    }

    private static void draw(VertexConsumer consumer, PoseStack.Pose pose, int light, int alpha,
                             BlackfootMesh mesh, State state, boolean glass) {
        float slide = state.door * DOOR_SLIDE;
        float rad = state.spin * DEG;
        float mainSin = Mth.sin(rad);
        float mainCos = Mth.cos(rad);
        float tailSin = Mth.sin(rad * 1.7F);
        float tailCos = Mth.cos(rad * 1.7F);
        for (int tri = 0; tri < mesh.triangles; tri++) {
            boolean isGlass = mesh.color[tri] == 1;
            if (isGlass != glass) continue;
            int part = mesh.part[tri];
            int rgba = tint(mesh.color[tri], alpha);
            int base = tri * 3;
            int first = mesh.index[base];
            int second = mesh.index[base + 1];
            int third = mesh.index[base + 2];
            // Each triangle is sent again with two corners swapped and normals negated, so it
            // shows from both sides.
            emit(consumer, pose, light, rgba, mesh, first, second, third,
                    part, slide, mainSin, mainCos, tailSin, tailCos, false);
            emit(consumer, pose, light, rgba, mesh, first, third, second,
                    part, slide, mainSin, mainCos, tailSin, tailCos, true);
        }
    }

    /**
     * Three vertices of 11 floats each: position, normal, uv and paint RGB, overwritten by every
     * emit.
     */
    private static final float[] SCRATCH = new float[11 * 3];

    private static void emit(VertexConsumer consumer, PoseStack.Pose pose, int light, int rgba,
                             BlackfootMesh mesh, int a, int b, int c, int part, float slide,
                             float mainSin, float mainCos, float tailSin, float tailCos, boolean flip) {
        move(SCRATCH, 0, mesh, a, part, slide, mainSin, mainCos, tailSin, tailCos, flip);
        move(SCRATCH, 11, mesh, b, part, slide, mainSin, mainCos, tailSin, tailCos, flip);
        move(SCRATCH, 22, mesh, c, part, slide, mainSin, mainCos, tailSin, tailCos, flip);
        put(consumer, pose, light, rgba, SCRATCH, 0);
        put(consumer, pose, light, rgba, SCRATCH, 11);
        put(consumer, pose, light, rgba, SCRATCH, 22);
        // Repeating the third corner fills the four-vertex primitive as a degenerate quad.
        put(consumer, pose, light, rgba, SCRATCH, 22);
    }

    private static void move(float[] out, int offset, BlackfootMesh mesh, int vertex, int part, float slide,
                             float mainSin, float mainCos, float tailSin, float tailCos, boolean flip) {
        int p = vertex * 3;
        float x = mesh.position[p];
        float y = mesh.position[p + 1];
        float z = mesh.position[p + 2];
        float nx = mesh.normal[p];
        float ny = mesh.normal[p + 1];
        float nz = mesh.normal[p + 2];
        // Parts 2 and 3 slide along z. Part 4 turns in x-z about (mainX, mainZ). Part 5 turns in
        // y-z about (tailY, tailZ) at 1.7 times the main angle. Normals turn by the same angle,
        // without the hub offset.
        if (part == 2 || part == 3) {
            z += slide;
        } else if (part == 4) {
            float ox = x - mesh.mainX;
            float oz = z - mesh.mainZ;
            x = mesh.mainX + ox * mainCos - oz * mainSin;
            z = mesh.mainZ + ox * mainSin + oz * mainCos;
            float t = nx;
            nx = t * mainCos - nz * mainSin;
            nz = t * mainSin + nz * mainCos;
        } else if (part == 5) {
            float oy = y - mesh.tailY;
            float oz = z - mesh.tailZ;
            y = mesh.tailY + oy * tailCos - oz * tailSin;
            z = mesh.tailZ + oy * tailSin + oz * tailCos;
            float t = ny;
            ny = t * tailCos - nz * tailSin;
            nz = t * tailSin + nz * tailCos;
        }
        if (flip) {
            nx = -nx;
            ny = -ny;
            nz = -nz;
        }
        int uv = vertex * 2;
        int colour = vertex * 3;
        out[offset] = x;
        out[offset + 1] = y;
        out[offset + 2] = z;
        out[offset + 3] = nx;
        out[offset + 4] = ny;
        out[offset + 5] = nz;
        out[offset + 6] = mesh.uv[uv];
        out[offset + 7] = mesh.uv[uv + 1];
        out[offset + 8] = mesh.paint[colour] & 0xFF;
        out[offset + 9] = mesh.paint[colour + 1] & 0xFF;
        out[offset + 10] = mesh.paint[colour + 2] & 0xFF;
    }

    private static void put(VertexConsumer consumer, PoseStack.Pose pose, int light, int rgba,
                            float[] point, int offset) {
        // Each channel is the tint channel times the unsigned paint byte over 255: tint 142 with
        // paint 128 gives 71. Alpha comes from the tint unchanged.
        int red = ((rgba >> 16) & 0xFF) * (int) point[offset + 8] / 255;
        int green = ((rgba >> 8) & 0xFF) * (int) point[offset + 9] / 255;
        int blue = (rgba & 0xFF) * (int) point[offset + 10] / 255;
        int color = rgba & 0xFF000000 | red << 16 | green << 8 | blue;
        consumer.addVertex(pose, point[offset], point[offset + 1], point[offset + 2])
                .setColor(color)
                .setUv(point[offset + 6], point[offset + 7])
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, point[offset + 3], point[offset + 4], point[offset + 5]);
    }

    private static int tint(int color, int alpha) {
        int rgb = TINTS[color & 7];
        // The glass entry's alpha 0xB8 (184) at fade alpha 128 becomes 184 * 128 / 255 = 92.
        int source = rgb >>> 24 == 0 ? 255 : rgb >>> 24;
        return (source * alpha / 255) << 24 | (rgb & 0xFFFFFF);
    }

    private BlackfootMesh mesh;

    /**
     * Caches the mesh after the first successful load. On IOException it logs and returns null, so
     * submit skips drawing and the load is tried again on the next frame.
     */
    private BlackfootMesh mesh() {
        if (this.mesh != null) return this.mesh;
        try {
            InputStream stream = Minecraft.getInstance().getResourceManager().open(MESH);
            this.mesh = BlackfootMesh.read(stream);
            return this.mesh;
        } catch (IOException e) {
            FultonMod.LOG.error("Helicopter mesh failed to load", e);
            return null;
        }
    }

    /** Transient extracted frame data for one helicopter. */
    public static final class State extends EntityRenderState {
        /**
         * Rebuilt each frame by extractRenderState. door runs from 0 (closed) to 1 (open), and
         * fade from 1 (opaque) to 0.
         */
        private float yaw, pitch, spin, bob, fade = 1.0F, door;
        private int phase;
    }
}

/*
 * Draws an animated glue-gun item as custom geometry from a binary pistol mesh that is loaded on
 * first use and cached in a static field. submit turns the local player's cooldown percent into a
 * phase and derives a trigger rotation and a stick offset from it. Each mesh vertex then passes
 * through vert, which moves it according to its group. Late in the phase submit also draws a
 * stretched, sagging sphere built by bead and beadVert. getExtents reports the rest-pose bounds of
 * the same cached mesh, and Unbaked is the codec-facing factory that bakes new instances.
 */
package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.serialization.MapCodec;

import dev.fulton.motherbase.item.ModItems;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Renders the glue gun item from a baked pistol mesh: on fire the trigger group
 * swings about its pivot and the stick group slides forward, then a glue bead
 * grows at the tip, stretches and drops away.
 *
 * <p>Everything is drawn as custom geometry. Animation timing comes from the
 * item's use-cooldown percent.
 */
public final class GlueGunRenderer implements NoDataSpecialModelRenderer {
    private static final Identifier MESH = Identifier.fromNamespaceAndPath("fulton",
            "models/glue_gun.bin");
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("fulton",
            "textures/item/glue_gun.png");
    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("fulton",
            "textures/entity/white.png");

    /** Trigger pivot relative to the model's origin. */
    private static final float TRIGGER_PIVOT_X = 0.027f;
    private static final float TRIGGER_PIVOT_Y = 0.019f;
    /** Peak trigger swing in radians and how far the stick slides forward on fire. */
    private static final float TRIGGER_SWING = 0.34f;
    private static final float STICK_TRAVEL = 0.030f;
    /** Tip where the bead forms, relative to the model's origin. */
    private static final float TIP_X = 0.249f;
    private static final float TIP_Y = 0.111f;
    /** Full-grown bead radius. */
    private static final float BEAD_RADIUS = 0.011f;

    /**
     * Bead tessellation: 6 latitude bands by 10 longitude slices gives 60 quads, or 240 vertices
     * per frame.
     */
    private static final int RINGS = 6;
    private static final int SEGMENTS = 10;

    /**
     * Shared by every instance; stays null until a load succeeds, so a failed read is retried on
     * the next call.
     */
    private static PistolMesh mesh;

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
                       boolean glint, int textureId) {
        PistolMesh model = mesh();
        if (model == null) {
            return;
        }
        // -1 means no shot is in progress, which keeps thrust at 0 and the bead branch off.
        float phase = -1.0f;
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player != null) {
            float partial = minecraft.getDeltaTracker() != null
                    ? minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false) : 0.0f;
            float cooldown = player.getCooldowns().getCooldownPercent(
                    new ItemStack(ModItems.clay), partial);
            // 1-cooldown runs from 0 when the cooldown starts to 1 as it expires.
            if (cooldown > 0.0f) {
                phase = 1.0f - cooldown;
            }
        }

        // Thrust ramps linearly to 1 over the first 30% of the phase and back to 0 over the next
        // 40%: phase 0.15 gives 0.5, 0.30 gives 1, 0.50 gives 1 - 0.20/0.40 = 0.5, and from 0.70
        // on it is 0.
        float thrust = phase < 0.0f ? 0.0f
                : (phase < 0.30f ? phase / 0.30f
                        : Math.max(0.0f, 1.0f - (phase - 0.30f) / 0.40f));
        // At full thrust the trigger turns -0.34 rad about Z and the stick moves 0.030 along +X.
        float trigger = -TRIGGER_SWING * thrust;
        float stick = STICK_TRAVEL * thrust;
        // Unlit contexts get full brightness.
        int lit = light == 0 ? 0xF000F0 : light;

        Quaternionf triggerRot = new Quaternionf().rotationZ(trigger);

        collector.submitCustomGeometry(pose, RenderTypes.entityCutoutCull(TEXTURE),
                (entry, consumer) -> {
                    // The callback gets a pose entry rather than a stack, so a throwaway stack is
                    // seeded with it to allow the translate.
                    PoseStack local = new PoseStack();
                    local.last().set(entry);
                    // The model is centered on the origin; move it to the item's block center.
                    local.translate(0.5f, 0.5f, 0.5f);
                    PoseStack.Pose p = local.last();
                    // Scratch position reused by vert for every vertex.
                    Vector3f spot = new Vector3f();
                    // The entity render type takes quads, so each triangle is sent as four
                    // vertices with its third corner repeated; the degenerate quad draws as the
                    // triangle.
                    for (int tri = 0; tri < model.triangles; tri++) {
                        int i0 = model.index[tri * 3];
                        int i1 = model.index[tri * 3 + 1];
                        int i2 = model.index[tri * 3 + 2];
                        vert(consumer, p, lit, overlay, model, i0, triggerRot, stick, spot);
                        vert(consumer, p, lit, overlay, model, i1, triggerRot, stick, spot);
                        vert(consumer, p, lit, overlay, model, i2, triggerRot, stick, spot);
                        vert(consumer, p, lit, overlay, model, i2, triggerRot, stick, spot);
                    }
                });

        if (phase > 0.12f) {
            // flight grows from 0 at phase 0.12 to 1 at 0.47; red starts at 0.55 and approaches 1
            // as the phase nears 1.
            float flight = Mth.clamp((phase - 0.12f) / 0.35f, 0.0f, 1.0f);
            float red = Math.max(0.0f, (phase - 0.55f) / 0.45f);
            // The radius starts at 35% of full size: at phase 0.295, flight is 0.5 and r = 0.011 *
            // 0.675 ≈ 0.0074.
            float r = BEAD_RADIUS * (0.35f + 0.65f * flight);
            float stretch = 1.0f + 1.6f * flight + 2.0f * red;
            // Stretch and droop make the bead sag and then fall: at phase 1, stretch = 1 + 1.6 + 2
            // = 4.6 and droop = 0.6 * 0.011 * 4.6 + 0.09 ≈ 0.120.
            float droop = 0.6f * r * stretch + 0.09f * red * red;
            collector.submitCustomGeometry(pose, RenderTypes.entityTranslucent(WHITE),
                    (entry, consumer) -> {
                        PoseStack local = new PoseStack();
                        local.last().set(entry);
                        // Tip position with the model centered on the block.
                        local.translate(0.5f + TIP_X + r * 0.6f, 0.5f + TIP_Y - droop, 0.5f);
                        // The non-uniform scale turns the unit sphere into an ellipsoid r wide and
                        // r*stretch tall. The r*0.6 offset above keeps it just ahead of the tip.
                        local.scale(r, r * stretch, r);
                        bead(consumer, local.last(), lit, overlay);
                    });
        }
    }

    /**
     * Emits mesh vertex i, reading three floats per vertex for position and normal and two for UV.
     * Group 1 rotates both position and normal about the trigger pivot, group 2 only shifts the
     * position because a translation leaves normals unchanged, and any other group stays at rest.
     */
    private static void vert(VertexConsumer consumer, PoseStack.Pose p, int light, int overlay,
                             PistolMesh model, int i, Quaternionf triggerRot, float stick,
                             Vector3f spot) {
        int k = i * 3;
        int uvi = i * 2;
        spot.set(model.position[k], model.position[k + 1], model.position[k + 2]);
        Vector3f normal = new Vector3f(model.normal[k], model.normal[k + 1], model.normal[k + 2]);
        if (model.group[i] == 1) {
            // trigger: swings about the trigger pivot.
            spot.sub(TRIGGER_PIVOT_X, TRIGGER_PIVOT_Y, 0.0f).rotate(triggerRot)
                    .add(TRIGGER_PIVOT_X, TRIGGER_PIVOT_Y, 0.0f);
            normal.rotate(triggerRot);
        } else if (model.group[i] == 2) {
            // stick: slides forward along +X on fire.
            spot.x += stick;
        }
        consumer.addVertex(p, spot.x, spot.y, spot.z).setColor(255, 255, 255, 255)
                .setUv(model.uv[uvi], model.uv[uvi + 1]).setOverlay(overlay).setLight(light)
                .setNormal(p, normal.x, normal.y, normal.z);
    }

    /** Unit sphere built from latitude rings and longitude segments as quads. */
    private static void bead(VertexConsumer consumer, PoseStack.Pose p, int light, int overlay) {
        // Each quad spans one band theta0..theta1 and one slice phi0..phi1. At the poles two of
        // its corners coincide, so the first and last bands draw as triangles.
        for (int ring = 0; ring < RINGS; ring++) {
            float theta0 = (float) Math.PI * ring / RINGS;
            float theta1 = (float) Math.PI * (ring + 1) / RINGS;
            for (int seg = 0; seg < SEGMENTS; seg++) {
                float phi0 = (float) (2.0 * Math.PI) * seg / SEGMENTS;
                float phi1 = (float) (2.0 * Math.PI) * (seg + 1) / SEGMENTS;
                beadVert(consumer, p, light, overlay, theta0, phi0);
                beadVert(consumer, p, light, overlay, theta1, phi0);
                beadVert(consumer, p, light, overlay, theta1, phi1);
                beadVert(consumer, p, light, overlay, theta0, phi1);
            }
        }
    }

    private static void beadVert(VertexConsumer consumer, PoseStack.Pose p, int light, int overlay,
                                 float theta, float phi) {
        // Spherical coordinates with Y as the pole axis. On a unit sphere the position is also the
        // outward normal, which setNormal passes through the pose's normal matrix.
        float sx = Mth.sin(theta) * Mth.cos(phi);
        float sy = Mth.cos(theta);
        float sz = Mth.sin(theta) * Mth.sin(phi);
        consumer.addVertex(p, sx, sy, sz).setColor(250, 238, 200, 215).setUv(0.5f, 0.5f)
                .setOverlay(overlay).setLight(light).setNormal(p, sx, sy, sz);
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // Fallback box 0.2..0.8 when the mesh can't load. Otherwise the result is the bounds of
        // the rest-pose vertices, shifted by 0.5 to match the translate in submit; trigger swing,
        // stick travel and the bead are not included.
        float minX = 0.2f, minY = 0.2f, minZ = 0.2f, maxX = 0.8f, maxY = 0.8f, maxZ = 0.8f;
        PistolMesh model = mesh();
        if (model != null && model.position.length >= 3) {
            minX = minY = minZ = Float.POSITIVE_INFINITY;
            maxX = maxY = maxZ = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < model.position.length; i += 3) {
                float x = model.position[i] + 0.5f;
                float y = model.position[i + 1] + 0.5f;
                float z = model.position[i + 2] + 0.5f;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                maxZ = Math.max(maxZ, z);
            }
        }
        output.accept(new Vector3f(minX, minY, minZ));
        output.accept(new Vector3f(maxX, maxY, maxZ));
    }

    @Override
    public Void extractArgument(ItemStack stack) {
        return null;
    }

    /**
     * An IOException yields null, which submit treats as nothing to draw and getExtents as the
     * fallback box.
     */
    private static PistolMesh mesh() {
        if (mesh != null) {
            return mesh;
        }
        try (InputStream stream = Minecraft.getInstance().getResourceManager().open(MESH)) {
            mesh = PistolMesh.read(stream);
            return mesh;
        } catch (IOException problem) {
            return null;
        }
    }

    /**
     * The codec form has no fields, so every baked renderer behaves the same and draws from the
     * shared static mesh.
     */
    public record Unbaked() implements NoDataSpecialModelRenderer.Unbaked {
        public static final MapCodec<Unbaked> CODEC = MapCodec.unit(Unbaked::new);

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public GlueGunRenderer bake(SpecialModelRenderer.BakingContext context) {
            return new GlueGunRenderer();
        }
    }
}

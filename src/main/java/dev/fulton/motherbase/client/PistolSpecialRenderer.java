/*
 * Draws the tranquilizer pistol item from a custom triangle mesh and animates it from the local
 * player's state. Each frame, submit turns the pistol's cooldown, or an ongoing use, into a slide
 * offset and a recoil amount. It centres the pose on the block and passes these to draw. draw
 * rotates the whole mesh about a pivot and emits every triangle through vert, which shifts the
 * vertices of group 1 back along X. The mesh is read once from a resource into a static cache that
 * draw and getExtents share.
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
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class PistolSpecialRenderer implements NoDataSpecialModelRenderer {
    private static final Identifier MESH =
            Identifier.fromNamespaceAndPath("fulton", "models/tranq_pistol.bin");
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("fulton", "textures/item/tranq_pistol.png");
    private static final float PIVOT_X = -0.16F;
    private static final float PIVOT_Y = -0.04F;
    private static final float SLIDE_TRAVEL = 0.055F;
    /**
     * Stays null until a load succeeds, so after a failed read mesh() tries again on every later
     * call.
     */
    private static PistolMesh mesh;

    @Override
    public void submit(
            PoseStack pose,
            SubmitNodeCollector collector,
            int light,
            int overlay,
            boolean hasFoil,
            int outlineColor) {
        // Stays 0 when there is no delta tracker, so the animation is sampled on whole ticks.
        float partialTick = 0.0F;
        Minecraft client = Minecraft.getInstance();
        if (client.getDeltaTracker() != null) {
            partialTick = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        }

        float slide = 0.0F;
        float recoil = 0.0F;
        LocalPlayer player = client.player;
        if (player != null) {
            ItemStack gun = new ItemStack(ModItems.tranqPistol);
            float cooldown = player.getCooldowns().getCooldownPercent(gun, partialTick);
            if (cooldown > 0.0F) {
                // The cooldown fraction falls from 1 to 0, so age rises from 0 to 1 across the
                // cooldown.
                float age = 1.0F - cooldown;
                // The slide rises to full by age 0.28 and then returns over the remaining 0.72, so
                // age 0.14 and age 0.64 both give 0.5.
                slide = age < 0.28F ? age / 0.28F : Math.max(0.0F, 1.0F - (age - 0.28F) / 0.72F);
                // Recoil peaks at age 0.16 and is back to 0 by age 0.66, staying 0 after that; for
                // example, age 0.41 gives 1 - 0.25/0.5 = 0.5.
                recoil = age < 0.16F ? age / 0.16F : Math.max(0.0F, 1.0F - (age - 0.16F) / 0.50F);
            } else if (player.isUsingItem() && player.getUseItem().is(ModItems.tranqPistol)) {
                // While the pistol is in use with no cooldown, recoil moves to a negative value
                // over 8 ticks, tilting the other way: 4 ticks gives -0.175 and the floor is
                // -0.35.
                float elapsed =
                        Mth.clamp((player.getTicksUsingItem() + partialTick) / 8.0F, 0.0F, 1.0F);
                recoil = -0.35F * elapsed;
            }
        }

        pose.pushPose();
        // The mesh coordinates sit around the origin, and getExtents adds the same 0.5 offset.
        pose.translate(0.5F, 0.5F, 0.5F);
        draw(pose, collector, light, overlay, slide * SLIDE_TRAVEL, recoil);
        pose.popPose();
    }

    public static void draw(
            PoseStack pose,
            SubmitNodeCollector collector,
            int light,
            int overlay,
            float slide,
            float recoil) {
        PistolMesh model = mesh();
        if (model == null) return;
        int packedLight = light == 0 ? 15728880 : light;
        RenderType renderType = RenderTypes.entityCutoutCull(TEXTURE);
        collector.submitCustomGeometry(pose, renderType, (actual, vertices) -> {
            // The pivot rotation is applied to a copy of the pose handed to the callback, so the
            // caller's pose stack is left as it was.
            PoseStack recoilPose = new PoseStack();
            recoilPose.last().set(actual);
            recoilPose.translate(PIVOT_X, PIVOT_Y, 0.0F);
            // The rotation is about Z through (PIVOT_X, PIVOT_Y), so full recoil turns the gun
            // 0.16 radians.
            recoilPose.rotate(new Quaternionf().rotationZ(recoil * 0.16F));
            recoilPose.translate(-PIVOT_X, -PIVOT_Y, 0.0F);
            PoseStack.Pose transformed = recoilPose.last();
            // Each triangle is emitted as a quad with its last vertex repeated.
            for (int tri = 0; tri < model.triangles; tri++) {
                vert(vertices, transformed, packedLight, overlay, model, model.index[tri * 3], slide);
                vert(vertices, transformed, packedLight, overlay, model, model.index[tri * 3 + 1], slide);
                vert(vertices, transformed, packedLight, overlay, model, model.index[tri * 3 + 2], slide);
                vert(vertices, transformed, packedLight, overlay, model, model.index[tri * 3 + 2], slide);
            }
        });
    }

    private static void vert(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            int light,
            int overlay,
            PistolMesh model,
            int vertex,
            float slide) {
        // Positions and normals are stored as 3 floats per vertex and UVs as 2, so vertex 5 reads
        // position[15..17] and uv[10..11].
        int p = vertex * 3;
        int t = vertex * 2;
        float x = model.position[p];
        // Vertices of group 1 move toward -X by up to SLIDE_TRAVEL (0.055), and the rest of the
        // mesh stays still.
        if (model.group[vertex] == 1) x -= slide;
        vertices
                .addVertex(pose, x, model.position[p + 1], model.position[p + 2])
                .setColor(255, 255, 255, 255)
                .setUv(model.uv[t], model.uv[t + 1])
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, model.normal[p], model.normal[p + 1], model.normal[p + 2]);
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        float minX = 0.2F;
        float minY = 0.2F;
        float minZ = 0.2F;
        float maxX = 0.8F;
        float maxY = 0.8F;
        float maxZ = 0.8F;
        PistolMesh model = mesh();
        // If the mesh is unavailable or empty, a fixed box from 0.2 to 0.8 is reported.
        if (model != null && model.position.length >= 3) {
            minX = minY = minZ = Float.POSITIVE_INFINITY;
            maxX = maxY = maxZ = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < model.position.length; i += 3) {
                float x = model.position[i] + 0.5F;
                float y = model.position[i + 1] + 0.5F;
                float z = model.position[i + 2] + 0.5F;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                maxZ = Math.max(maxZ, z);
            }
            // This widens the box for the slide's furthest travel toward -X.
            minX -= SLIDE_TRAVEL;
        }
        output.accept(new Vector3f(minX, minY, minZ));
        output.accept(new Vector3f(maxX, maxY, maxZ));
    }

    @Override
    public Void extractArgument(ItemStack stack) {
        // No data is taken from the stack; the animation comes only from player state.
        return null;
    }

    private static PistolMesh mesh() {
        if (mesh != null) return mesh;
        // If the resource cannot be opened or read, null is returned and draw emits nothing for
        // that frame.
        try (InputStream stream = Minecraft.getInstance().getResourceManager().open(MESH)) {
            mesh = PistolMesh.read(stream);
            return mesh;
        } catch (IOException exc) {
            return null;
        }
    }

    public record Unbaked() implements NoDataSpecialModelRenderer.Unbaked {
        /**
         * This is a unit codec, so the renderer's model definition carries no fields.
         */
        public static final MapCodec<Unbaked> CODEC = MapCodec.unit(Unbaked::new);

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public PistolSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            // Each bake creates a new renderer, but all instances share the static mesh cache.
            return new PistolSpecialRenderer();
        }
    }
}

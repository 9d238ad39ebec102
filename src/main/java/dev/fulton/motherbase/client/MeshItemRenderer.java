/*
 * Renders an item as a prebaked mesh whose identifier and texture come from JSON through the
 * Unbaked codec. Meshes are read once per identifier through the resource manager and cached in
 * static collections, and identifiers that failed to load are remembered so they are not read
 * again. submit centres the mesh in the unit cube, and draw emits every triangle as a white quad.
 * getExtents reports the bounding box of the same offset positions.
 */
package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Item renderer for pre-baked mesh geometry.
 */
public final class MeshItemRenderer implements NoDataSpecialModelRenderer {

    /**
     * Shared by every renderer instance; an id is in at most one of MESHES and MISSING.
     */
    private static final Map<Identifier, HarnessMesh> MESHES = new HashMap<>();
    private static final Set<Identifier> MISSING = new HashSet<>();

    private final Identifier meshId;
    private final Identifier texture;

    private MeshItemRenderer(Identifier meshId, Identifier texture) {
        this.meshId = meshId;
        this.texture = texture;
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
                       boolean foil, int outline) {
        pose.pushPose();
        // Moves the origin to the centre of the item's unit cube, matching the 0.5 offset in
        // getExtents.
        pose.translate(0.5F, 0.5F, 0.5F);
        draw(pose, collector, light, overlay, this.meshId, this.texture);
        pose.popPose();
    }

    /** Submits the mesh with the given texture; unlit input is drawn full bright. */
    public static void draw(PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
                            Identifier meshId, Identifier texture) {
        HarnessMesh mesh = mesh(meshId);
        if (mesh == null) return;
        // A light of 0 is replaced by a fixed packed light value; any other value passes through
        // unchanged.
        int lit = light == 0 ? 15728880 : light;
        RenderType type = RenderTypes.entitySolid(texture);
        collector.submitCustomGeometry(pose, type, (mat, consumer) -> {
            PoseStack work = new PoseStack();
            work.last().set(mat);
            PoseStack.Pose p = work.last();
            for (int t = 0; t < mesh.triangles; t++) {
                int a = mesh.index[t * 3], b = mesh.index[t * 3 + 1], c = mesh.index[t * 3 + 2];
                vert(consumer, p, lit, overlay, mesh, a);
                vert(consumer, p, lit, overlay, mesh, b);
                vert(consumer, p, lit, overlay, mesh, c);
                // The third corner is repeated so each triangle fills a four-vertex primitive.
                vert(consumer, p, lit, overlay, mesh, c);
            }
        });
    }

    private static void vert(VertexConsumer consumer, PoseStack.Pose pose, int light, int overlay,
                             HarnessMesh model, int vertex) {
        int v = vertex * 3, u = vertex * 2;
        consumer.addVertex(pose, model.position[v], model.position[v + 1], model.position[v + 2])
                .setColor(255, 255, 255, 255)
                .setUv(model.uv[u], model.uv[u + 1])
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, model.normal[v], model.normal[v + 1], model.normal[v + 2]);
    }

    @Override
    public void getExtents(Consumer<Vector3fc> out) {
        // If the mesh is missing or has no vertex, both corners collapse to the cube centre.
        float minX = 0.5F, minY = 0.5F, minZ = 0.5F, maxX = 0.5F, maxY = 0.5F, maxZ = 0.5F;
        HarnessMesh mesh = mesh(this.meshId);
        if (mesh != null && mesh.position.length >= 3) {
            minX = minY = minZ = Float.POSITIVE_INFINITY;
            maxX = maxY = maxZ = Float.NEGATIVE_INFINITY;
            // Walks positions as x, y, z triples, shifting each by 0.5 as submit does.
            for (int i = 0; i < mesh.position.length; i += 3) {
                float x = 0.5F + mesh.position[i];
                float y = 0.5F + mesh.position[i + 1];
                float z = 0.5F + mesh.position[i + 2];
                minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
            }
        }
        out.accept(new Vector3f(minX, minY, minZ));
        out.accept(new Vector3f(maxX, maxY, maxZ));
    }

    @Override
    public Void extractArgument(ItemStack stack) {
        // There is no per-stack data, since the mesh and texture are fixed when baked.
        return null;
    }

    /**
     * Returns the cached mesh, loads it on first request, or returns null for an id whose load
     * already failed. Try-with-resources closes the stream in every case.
     */
    static HarnessMesh mesh(Identifier id) {
        HarnessMesh mesh = MESHES.get(id);
        if (mesh == null && !MISSING.contains(id)) {
            try (InputStream in = Minecraft.getInstance().getResourceManager().open(id)) {
                mesh = HarnessMesh.read(in);
                MESHES.put(id, mesh);
            } catch (IOException e) {
                // Recording the failure stops later frames from reopening the resource.
                MISSING.add(id);
                return null;
            }
        }
        return mesh;
    }

    /** JSON registration side of {@link MeshItemRenderer}. */
    public record Unbaked(Identifier mesh, Identifier texture) implements NoDataSpecialModelRenderer.Unbaked {
        /**
         * Requires both mesh and texture fields, each read as an identifier.
         */
        public static final MapCodec<Unbaked> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Identifier.CODEC.fieldOf("mesh").forGetter(Unbaked::mesh),
                Identifier.CODEC.fieldOf("texture").forGetter(Unbaked::texture)
        ).apply(instance, Unbaked::new));

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public MeshItemRenderer bake(SpecialModelRenderer.BakingContext context) {
            // Each bake makes a new renderer, but the mesh cache is static, so renderers with the
            // same id share one mesh.
            return new MeshItemRenderer(this.mesh, this.texture);
        }
    }
}

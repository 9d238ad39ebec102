package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.fulton.motherbase.FultonMod;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Per-ammo round models: {@code assets/fulton/models/ammo/<ammo>.bin} (read with {@link HarnessMesh}, version 1)
 * with {@code textures/entity/ammo/<ammo>.png}, authored nose +X. An ammo id with no file, an unreadable file or a
 * file without triangles has no model, and {@link #submit} returns false so the caller can draw a plain bullet.
 */
public final class AmmoMesh {
    private static final Map<String, HarnessMesh> MESHES = new HashMap<>();
    /** Ids without a usable model; they are not looked up again. */
    private static final Set<String> MISSING = new HashSet<>();

    private AmmoMesh() {
    }

    /** Submit the round for {@code ammo}, nose along {@code dir}. False, with nothing submitted, when it has no model. */
    public static boolean submit(final SubmitNodeCollector collector, final PoseStack poses, final String ammo,
                                 final Vector3f dir, final float scale, final int light) {
        final HarnessMesh mesh = mesh(ammo);
        if (mesh == null) return false;
        final Identifier texture = Identifier.fromNamespaceAndPath("fulton", "textures/entity/ammo/" + ammo + ".png");
        poses.pushPose();
        if (dir.lengthSquared() > 1.0e-8f) {
            poses.rotate(new Quaternionf().rotationTo(1, 0, 0, dir.x, dir.y, dir.z));
        }
        poses.scale(scale, scale, scale);
        collector.submitCustomGeometry(poses, RenderTypes.entityCutoutCull(texture),
                (pose, vc) -> draw(pose, vc, mesh, light));
        poses.popPose();
        return true;
    }

    /** Sends each triangle as a quad whose last corner repeats the third vertex. */
    private static void draw(final PoseStack.Pose pose, final VertexConsumer vc, final HarnessMesh m, final int light) {
        for (int t = 0; t < m.triangles; t++) {
            for (int k = 0; k < 4; k++) {
                final int vi = m.index[t * 3 + Math.min(k, 2)];
                final int p = vi * 3;
                final int uv = vi * 2;
                vc.addVertex(pose, m.position[p], m.position[p + 1], m.position[p + 2])
                        .setColor(255, 255, 255, 255)
                        .setUv(m.uv[uv], m.uv[uv + 1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(pose, m.normal[p], m.normal[p + 1], m.normal[p + 2]);
            }
        }
    }

    private static HarnessMesh mesh(final String ammo) {
        // Only lower-case path characters make a resource path; "" (tranq darts, water) and anything else have none.
        if (ammo == null || !ammo.matches("[a-z0-9_.-]+")) return null;
        HarnessMesh mesh = MESHES.get(ammo);
        if (mesh == null && !MISSING.contains(ammo)) {
            final Identifier id = Identifier.fromNamespaceAndPath("fulton", "models/ammo/" + ammo + ".bin");
            try (InputStream in = Minecraft.getInstance().getResourceManager().open(id)) {
                mesh = HarnessMesh.read(in);
            } catch (final IOException e) {
                FultonMod.LOG.debug("No ammo model for {}", ammo, e);
                mesh = null;
            }
            if (mesh == null || mesh.triangles == 0) {
                MISSING.add(ammo);
                return null;
            }
            MESHES.put(ammo, mesh);
        }
        return mesh;
    }
}

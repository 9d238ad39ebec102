/*
 * Draws the syringe model from a binary mesh resource. The mesh is read with PistolMesh.read on
 * the first submit and held in a static field; a failed read is recorded, so it is not retried and
 * every later submit draws nothing. submit rotates and scales the pose, then hands the collector a
 * callback that emits each triangle with white color, no overlay, the given light and the mesh's
 * UVs and normals, using a cutout, back-face-culled entity render type.
 */
package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.fulton.motherbase.FultonMod;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The tranq dart's syringe mesh (assets/fulton/models/syringe.bin), read with {@link PistolMesh},
 * loaded once and submitted as custom geometry.
 */
public final class SyringeMesh {
  private static final Identifier MESH = Identifier.fromNamespaceAndPath("fulton", "models/syringe.bin");
  private static final Identifier TEXTURE =
      Identifier.fromNamespaceAndPath("fulton", "textures/item/syringe.png");

  private static PistolMesh mesh;
  /**
   * Set after an IOException so every later mesh() call returns null without opening the resource
   * again.
   */
  private static boolean failed;

  private SyringeMesh() {}

  /** Submit the dart, nose along {@code dir}. The mesh is authored nose-+X. */
  public static void submit(
      final SubmitNodeCollector collector,
      final PoseStack poses,
      final Vector3f dir,
      final float scale,
      final int light) {
    final PistolMesh bin = mesh();
    if (bin == null) return;

    poses.pushPose();
    // A near-zero direction leaves the pose unrotated, so the dart keeps pointing along +X instead
    // of turning toward a direction that cannot be defined.
    if (dir.lengthSquared() > 1.0e-8f) {
      poses.rotate(new Quaternionf().rotationTo(1, 0, 0, dir.x, dir.y, dir.z));
    }
    poses.scale(scale, scale, scale);
    collector.submitCustomGeometry(
        poses,
        RenderTypes.entityCutoutCull(TEXTURE),
        (pose, vc) -> draw(pose, vc, bin, light));
    poses.popPose();
  }

  /** Sends each triangle as a quad whose last corner repeats the third vertex. */
  private static void draw(final PoseStack.Pose pose, final VertexConsumer vc, final PistolMesh m, final int light) {
    for (int t = 0; t < m.triangles; t++) {
      for (int k = 0; k < 4; k++) {
        // Math.min(k, 2) maps corners 0, 1, 2, 3 to triangle vertices 0, 1, 2, 2, so triangle t =
        // 5 reads index[15], index[16], index[17], index[17].
        final int vi = m.index[t * 3 + Math.min(k, 2)];
        // Positions and normals hold three floats per vertex and UVs two, so vertex 4 starts at
        // position[12] and uv[8].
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

  /**
   * Returns null after a failed load; a read is attempted only while no mesh is held and no
   * failure has been recorded.
   */
  private static PistolMesh mesh() {
    if (mesh == null && !failed) {
      try (InputStream in = Minecraft.getInstance().getResourceManager().open(MESH)) {
        mesh = PistolMesh.read(in);
      } catch (final IOException e) {
        failed = true;
        FultonMod.LOG.warn("Could not load the syringe mesh", e);
      }
    }
    return mesh;
  }
}

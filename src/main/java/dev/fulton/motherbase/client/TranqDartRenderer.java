/*
 * Renders the tranq dart entity by pointing the shared syringe mesh along a direction captured
 * while the render state is extracted. The stuck direction is used once the dart is stuck,
 * otherwise its current velocity. When the dart is neither stuck nor moving noticeably, the
 * state's direction is left as it was, starting at +X. submit passes that direction and the
 * state's light to SyringeMesh before the base renderer's own submission.
 */
package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fulton.motherbase.extract.TranqDart;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Draws the tranq dart as a syringe, pointing along its flight, or along its stuck direction once
 * it has landed.
 */
public final class TranqDartRenderer extends EntityRenderer<TranqDart, TranqDartRenderer.State> {
  public TranqDartRenderer(final EntityRendererProvider.Context context) {
    super(context);
    // No shadow is drawn under the dart.
    this.shadowRadius = 0f;
  }

  public static final class State extends EntityRenderState {
    /** Nose direction: the velocity while flying, the stuck direction once landed. */
    private final Vector3f dir = new Vector3f(1f, 0f, 0f);
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public void extractRenderState(final TranqDart dart, final State state, final float tickDelta) {
    super.extractRenderState(dart, state, tickDelta);
    final Vec3 v = dart.getDeltaMovement();
    // Being stuck takes priority over velocity, so a landed dart is aimed by stuckDir even if it
    // still reports motion.
    if (dart.isStuck()) {
      state.dir.set(dart.stuckDir()).normalize();
    } else if (v.lengthSqr() > 1.0e-6) {
      state.dir.set((float) v.x, (float) v.y, (float) v.z).normalize();
    }
  }

  @Override
  public void submit(
      final State state,
      final PoseStack poses,
      final SubmitNodeCollector collector,
      final CameraRenderState camera) {
    // Scale 1 draws the mesh at its authored size.
    SyringeMesh.submit(collector, poses, state.dir, 1f, state.lightCoords);
    super.submit(state, poses, collector, camera);
  }
}

/*
 * Draws extra gear on a visible player model: a harness mesh on the body and a pistol holstered on
 * the right leg. Two flags read from the render state decide which of them appear. Each piece is
 * drawn inside its own push/pop, so its offsets, rotation and scale reach neither the other piece
 * nor later layers.
 */
package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

public final class GearLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier HARNESS_MESH = Identifier.fromNamespaceAndPath("fulton", "models/harness.bin");
    private static final Identifier HARNESS_TEXTURE = Identifier.fromNamespaceAndPath("fulton", "textures/item/fulton_harness.png");

    /**
     * Uniform scales, applied last in each block so they shrink the mesh without scaling the
     * offsets before them.
     */
    private static final float HARNESS_SCALE = 0.55F;
    private static final float PISTOL_SCALE = 0.65F;

    // Orientation of the pistol while holstered on the leg.
    private static final Quaternionf HOLSTERED = new Quaternionf().setFromNormalized(
            new Matrix3f(0, 1, 0, 0, 0, 1, 1, 0, 0));

    public GearLayer(final RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(final PoseStack pose, final SubmitNodeCollector nodeCollector, final int packedLight,
                       final AvatarRenderState state, final float yRot, final float xRot) {
        // Invisible avatars get no gear at all.
        if (state.isInvisible) {
            return;
        }
        // The render state must implement GearStateAccess, or this cast throws ClassCastException.
        final GearStateAccess gear = (GearStateAccess) state;
        if (gear.fulton$wornHarness()) {
            pose.pushPose();
            // Moves into the body part's pivot and rotation, so the harness follows the body's
            // pose and the offsets below are in its frame.
            getParentModel().body.translateAndRotate(pose);
            pose.translate(-0.1F, 0.75F, 0.21F);
            // Half a turn about Z.
            pose.rotate(new Quaternionf().rotationZ((float) Math.PI));
            pose.scale(HARNESS_SCALE, HARNESS_SCALE, HARNESS_SCALE);
            MeshItemRenderer.draw(pose, nodeCollector, packedLight, OverlayTexture.NO_OVERLAY, HARNESS_MESH, HARNESS_TEXTURE);
            pose.popPose();
        }
        if (gear.fulton$holsteredPistol()) {
            pose.pushPose();
            // Holster sits on the side of the right leg.
            getParentModel().rightLeg.translateAndRotate(pose);
            pose.translate(-0.148F, 0.14F, 0.0F);
            // The rotation comes after the translate, so the pistol turns about the holster point
            // and not about the leg pivot.
            pose.rotate(HOLSTERED);
            pose.scale(PISTOL_SCALE, PISTOL_SCALE, PISTOL_SCALE);
            PistolSpecialRenderer.draw(pose, nodeCollector, packedLight, OverlayTexture.NO_OVERLAY, 0.0F, 0.0F);
            pose.popPose();
        }
    }
}

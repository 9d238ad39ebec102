// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer: model + layers; submits the posed model root and each layer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState,
        M extends EntityModel<? super S>> extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public abstract S createRenderState();

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        // Body yaw copies the interpolated look yaw here. The game interpolates the entity's
        // separate body rotation.
        state.bodyRot = state.yRot;
        state.xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        state.isBaby = entity.isBaby();
        state.ageScale = state.isBaby ? 0.5f : 1f;
    }

    @Override
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        pose.rotate(new Quaternionf().rotationY((180f - state.bodyRot) * Mth.DEG_TO_RAD));
        pose.scale(-state.scale, -state.scale, state.scale);
        pose.translate(0f, -1.501f, 0f);
        model.setupAnim(state);
        Identifier texture = getTextureLocation(state);
        if (!state.isInvisible && texture != null) {
            // The overlay is always NO_OVERLAY here. The game picks an overlay that tints hurt and
            // dying entities red.
            collector.submitModelPart(model.root(), pose, RenderTypes.entityCutout(texture), state.lightCoords,
                    OverlayTexture.NO_OVERLAY, null, 0xFFFFFFFF);
        }
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(pose, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        pose.popPose();
        super.submit(state, pose, collector, camera);
    }
}

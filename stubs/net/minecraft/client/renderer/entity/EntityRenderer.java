// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer: render-state life cycle (create, extract, submit).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.isInvisible = entity.isInvisible();
        // Light is fixed at full block and sky light here. The game samples the level's light at
        // the entity.
        state.lightCoords = 0xF000F0;
    }

    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: creates renderers from the provider table and runs extract + submit.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.resources.Identifier;

public class EntityRenderDispatcher {
    private static final Set<String> NOT_MOBS = Set.of("player", "item", "item_frame", "glow_item_frame",
            "experience_orb", "arrow", "snowball", "falling_block", "tnt", "marker", "interaction");
    private final EntityModelSet models;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    public EntityRenderDispatcher(EntityModelSet models) {
        this.models = models;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) rendererFor(entity.getType());
    }

    /**
     * Stand-in helper: the renderer for a type, created once from the provider table; vanilla mobs without a
     * provider get the plain {@link VanillaMobRenderer}. Null when there is none.
     */
    public EntityRenderer<?, ?> rendererFor(EntityType<?> type) {
        EntityRenderer<?, ?> renderer = renderers.get(type);
        if (renderer != null) return renderer;
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, models);
        EntityRendererProvider<?> provider = EntityRenderers.provider(type);
        Identifier id = EntityType.getKey(type);
        if (provider != null) {
            renderer = provider.create(context);
        } else if (id != null && "minecraft".equals(id.getNamespace()) && !NOT_MOBS.contains(id.getPath())
                && !id.getPath().endsWith("_display")) {
            renderer = new VanillaMobRenderer(context, type);
        } else {
            return null;
        }
        renderers.put(type, renderer);
        return renderer;
    }

    /** Extracts the entity's state and submits it with the pose at the entity's camera-relative position. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean submit(Entity entity, float partialTick, CameraRenderState camera, PoseStack pose,
                          SubmitNodeCollector collector) {
        EntityRenderer renderer = getRenderer(entity);
        if (renderer == null) return false;
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        pose.pushPose();
        pose.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        renderer.submit(state, pose, collector, camera);
        pose.popPose();
        return true;
    }
}

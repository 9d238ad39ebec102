// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderers: the entity type -> renderer provider table.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    /**
     * Starts empty, unlike the game's table, whose static initializer registers a provider for
     * each vanilla entity type.
     */
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    static EntityRendererProvider<?> provider(EntityType<?> type) {
        return PROVIDERS.get(type);
    }
}

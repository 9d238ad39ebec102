// Stand-in for Fabric API's ServerEntityEvents: ENTITY_LOAD, fired when an entity is added to a ServerLevel.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = new Event<>(event -> (entity, level) -> {
        for (Load listener : event.listeners()) {
            listener.onLoad(entity, level);
        }
    });

    private ServerEntityEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel level);
    }
}

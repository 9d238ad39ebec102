// Stand-in for Fabric API's ServerTickEvents: END_SERVER_TICK, fired by the launcher after every server tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(event -> server -> {
        for (EndTick listener : event.listeners()) {
            listener.onEndTick(server);
        }
    });

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}

// Stand-in for Fabric API's ServerLifecycleEvents: SERVER_STARTED, fired once by the launcher after the levels exist, and
// SERVER_STOPPING, fired when the server stops, before its levels are saved.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(event -> server -> {
        for (ServerStarted listener : event.listeners()) {
            listener.onServerStarted(server);
        }
    });

    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(event -> server -> {
        for (ServerStopping listener : event.listeners()) {
            listener.onServerStopping(server);
        }
    });

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}

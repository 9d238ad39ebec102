// Stand-in for Forge's ServerStoppingEvent: posted when the server stops, before its levels are saved.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ServerStoppingEvent {
    public static final EventBus<ServerStoppingEvent> BUS = EventBus.create(ServerStoppingEvent.class);

    private final MinecraftServer server;

    public ServerStoppingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}

// Stand-in for Fabric API's ClientTickEvents: END_CLIENT_TICK, fired by the client stand-in after every client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(event -> client -> {
        for (EndTick listener : event.listeners()) {
            listener.onEndTick(client);
        }
    });

    private ClientTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}

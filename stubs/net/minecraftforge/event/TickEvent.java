// Stand-in for Forge's TickEvent: server and client tick events, posted by the launcher after each tick.
package net.minecraftforge.event;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class TickEvent {
    private TickEvent() {
    }

    public static final class ServerTickEvent {
        private ServerTickEvent() {
        }

        public record Post(MinecraftServer server) {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    public static final class ClientTickEvent {
        private ClientTickEvent() {
        }

        public record Post(Minecraft client) {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }
}

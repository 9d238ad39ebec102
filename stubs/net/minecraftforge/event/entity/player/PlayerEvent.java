// Stand-in for Forge's PlayerEvent: events about a player; PlayerLoggedInEvent is posted when a player joins.
package net.minecraftforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.network.Channel;

public class PlayerEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static final class PlayerLoggedInEvent extends PlayerEvent {
        public static final EventBus<PlayerLoggedInEvent> BUS = EventBus.create(PlayerLoggedInEvent.class);

        static {
            // The loader's network side: a logged-in player's channel connection is up from now on.
            BUS.addListener(e -> {
                if (e.getEntity() instanceof ServerPlayer sp) {
                    Channel.connect(sp);
                }
            });
        }

        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }
}

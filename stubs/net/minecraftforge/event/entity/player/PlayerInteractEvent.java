// Stand-in for Forge's PlayerInteractEvent: EntityInteractSpecific is posted before a player uses an entity; cancel to take over.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    public PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public Level getLevel() {
        return getEntity().level();
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    public static final class EntityInteractSpecific extends PlayerInteractEvent {
        public static final CancellableEventBus<EntityInteractSpecific> BUS =
                CancellableEventBus.create(EntityInteractSpecific.class);

        private final Entity target;
        /**
         * Kept but never exposed here; Forge's EntityInteractSpecific returns it from
         * getLocalPos().
         */
        private final Vec3 localPos;

        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target, Vec3 localPos) {
            super(player, hand);
            this.target = target;
            this.localPos = localPos;
        }

        public Entity getTarget() {
            return target;
        }
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.animal.equine.AbstractHorse: a rideable horse-like animal, steered by its saddled rider.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** Declared here as well, where the mod's TransportControlMixin hooks it. */
    @Override
    public LivingEntity getControllingPassenger() {
        return super.getControllingPassenger();
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        return new Vec3(player.xxa * 0.5f, 0.0, player.zza < 0.0f ? player.zza * 0.25f : player.zza);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * 1.0f;
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.animal.camel.Camel: a two-seat horse-like mount.
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Camel extends AbstractHorse {
    public Camel(EntityType<? extends Camel> type, Level level) {
        super(type, level);
    }

    @Override
    protected void tickRidden(Player player, Vec3 input) {
        super.tickRidden(player, input);
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        return super.getRiddenInput(player, input);
    }

    /**
     * Fixed 0.9 scale here; Minecraft's camel adds a bonus to movement speed while the rider
     * sprints.
     */
    @Override
    protected float getRiddenSpeed(Player player) {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.9f;
    }
}

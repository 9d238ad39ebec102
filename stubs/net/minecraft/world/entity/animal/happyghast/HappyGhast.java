// Stand-in for Minecraft's net.minecraft.world.entity.animal.happyghast.HappyGhast: a flying mount steered by its harnessed rider.
package net.minecraft.world.entity.animal.happyghast;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class HappyGhast extends Animal {
    public HappyGhast(EntityType<? extends HappyGhast> type, Level level) {
        super(type, level);
    }

    /** Declared here as well, where the mod's TransportControlMixin hooks it. */
    @Override
    public LivingEntity getControllingPassenger() {
        return super.getControllingPassenger();
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        return new Vec3(player.xxa, player.isJumping() ? 0.5 : 0.0, player.zza);
    }

    /**
     * Uses movement speed here, where Minecraft's happy ghast takes its ridden speed from the
     * flying speed attribute.
     */
    @Override
    protected float getRiddenSpeed(Player player) {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * 1.0f;
    }

    @Override
    protected double getDefaultGravity() { return 0.0; }
}

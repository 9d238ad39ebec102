// Stand-in for Minecraft's net.minecraft.world.entity.monster.zombie.Zombie: an undead monster that burns in daylight.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zombie extends Mob {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    {
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.23);
        getAttribute(Attributes.ARMOR).setBaseValue(2.0);
    }

    @Override
    public void aiStep() {
        // Burns despite any helmet here; in Minecraft a worn helmet takes the damage instead.
        if (isAlive() && isSunBurnTick()) igniteForSeconds(8.0f);
        super.aiStep();
    }
}

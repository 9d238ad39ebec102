// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal: an ageable creature that can be leashed.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private Entity leashHolder;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public void dropLeash() { this.leashHolder = null; }
}

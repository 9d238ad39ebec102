// Stand-in for Minecraft's net.minecraft.world.entity.monster.Blaze: a fire-immune hovering monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's blaze, it never shoots fireballs.
 */
public class Blaze extends Mob {
    public Blaze(EntityType<? extends Blaze> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean fireImmune() { return true; }
}

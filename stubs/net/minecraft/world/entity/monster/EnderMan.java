// Stand-in for Minecraft's net.minecraft.world.entity.monster.EnderMan: a tall monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's enderman, it never teleports.
 */
public class EnderMan extends Mob {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }
}

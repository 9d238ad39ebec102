// Stand-in for Minecraft's net.minecraft.world.entity.monster.piglin.AbstractPiglin: a piglin that zombifies outside the Nether unless immune.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractPiglin extends Mob {
    protected AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }

    private boolean immuneToZombification;

    public void setImmuneToZombification(boolean immune) { this.immuneToZombification = immune; }
}

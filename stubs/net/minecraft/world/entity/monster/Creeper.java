// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper: a monster that swells and explodes.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Mob {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    private static final int MAX_SWELL = 30;
    private int swellDir = -1;
    private int swell;

    public int getSwellDir() { return swellDir; }
    public void setSwellDir(int dir) { this.swellDir = dir; }

    @Override
    public void tick() {
        if (isAlive()) {
            swell = Math.max(0, swell + swellDir);
            if (swell >= MAX_SWELL && level() instanceof ServerLevel server) {
                swell = MAX_SWELL;
                // TNT interaction here; Minecraft's creeper explodes with MOB interaction and
                // doubles the radius when powered.
                server.explode(this, getX(), getY(), getZ(), 3.0f, false, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
                discard();
                return;
            }
        }
        super.tick();
    }
}

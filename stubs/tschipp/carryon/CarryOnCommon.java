// Stand-in for CarryOn's tschipp.carryon.CarryOnCommon: the slowness level for what a player carries.
package tschipp.carryon;

import net.minecraft.world.entity.player.Player;

import tschipp.carryon.common.carry.CarryOnData;

public final class CarryOnCommon {
    private CarryOnCommon() {
    }

    /** Heavier loads slow more: one level per cubic block of the carried entity's box, at most 4; nothing carried is 0. */
    public static int potionLevel(CarryOnData data, Player player) {
        if (!data.isCarrying(CarryOnData.CarryType.ENTITY)) {
            return 0;
        }
        double volume = data.getNbt().getDoubleOr("volume", 0.0);
        return Math.min(4, (int) volume);
    }
}

// Stand-in for CarryOn's CarryOnDataManager: each player's carry data, keyed by UUID so server and client player see the same.
package tschipp.carryon.common.carry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class CarryOnDataManager {
    private static final Map<UUID, CompoundTag> DATA = new HashMap<>();

    private CarryOnDataManager() {
    }

    /** A copy: changes only count once written back with setCarryData. */
    public static CarryOnData getCarryData(Player player) {
        CompoundTag tag = DATA.get(player.getUUID());
        return new CarryOnData(tag == null ? new CompoundTag() : tag);
    }

    public static void setCarryData(Player player, CarryOnData data) {
        DATA.put(player.getUUID(), data.getNbt().copy());
    }
}

/*
 * Stops villagers listed as soldiers in the Roster from changing profession on the server, while
 * every other field of the new data still goes through.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.roster.Roster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Villager.class)
public abstract class KeepProfessionMixin {

    @ModifyVariable(method = "setVillagerData", at = @At("HEAD"), argsOnly = true)
    private VillagerData fulton$keepProfession(VillagerData next) {
        Villager self = (Villager) (Object) this;
        if (!(self.level() instanceof ServerLevel level)) {
            return next;
        }
        VillagerData current = self.getVillagerData();
        // Unemployed villagers, and changes that keep the same profession, pass untouched. For
        // example, a rostered farmer being set to NONE comes out still a farmer, with the level
        // and type of the new data.
        if (current == null || current.profession().is(VillagerProfession.NONE)
                || current.profession().equals(next.profession())) {
            return next;
        }
        if (Roster.findSoldier(level.getServer(), self.getUUID()) == null) {
            return next;
        }
        return next.withProfession(current.profession());
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.Villager: a villager with profession data and trading.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerProfession.holder(VillagerProfession.NONE), 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return villagerData; }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 at) {
        if (!isAlive() || isTrading() || isBaby() || getOffers().isEmpty()) return InteractionResult.PASS;
        if (!level().isClientSide()) startTrading(player);
        return InteractionResult.SUCCESS;
    }

    private void startTrading(Player player) {
        // Opens at once; Minecraft's villager first adjusts prices for the player's reputation and
        // effects.
        setTradingPlayer(player);
        openTradingScreen(player, getDisplayName(), villagerData.level());
    }

    private void stopTrading() {
        super.setTradingPlayer(null);
    }

    @Override
    public void setTradingPlayer(Player player) {
        boolean ending = player == null && getTradingPlayer() != null;
        super.setTradingPlayer(player);
        if (ending) stopTrading();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // Profession and level get their own keys and no villager type is saved; Minecraft keeps
        // all of it in one VillagerData entry.
        out.putString("Profession", villagerData.profession().unwrapKey()
                .map(key -> key.identifier().toString()).orElse("minecraft:none"));
        out.putInt("Level", villagerData.level());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        Identifier id = Identifier.tryParse(in.getStringOr("Profession", "minecraft:none"));
        var profession = id == null ? null : VillagerProfession.byId(id);
        setVillagerData(new VillagerData(profession != null ? profession
                : VillagerProfession.holder(VillagerProfession.NONE), in.getIntOr("Level", 1)));
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a named living entity with inventory, cooldowns, abilities and an open menu.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name, UUID uuid) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        this.uuid = uuid;
        this.inventoryMenu = new InventoryMenu(this);
        this.containerMenu = inventoryMenu;
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }

    @Override
    public Component getName() { return Component.literal(name); }

    @Override
    public String getScoreboardName() { return name; }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.offhand;
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack);
        else inventory.offhand = stack;
    }

    public void closeContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Asked first when a player uses an entity (the loader's use-entity event hooks here); the first non-PASS wins. */
    public static final java.util.List<UseEntityHook> USE_ENTITY = new java.util.concurrent.CopyOnWriteArrayList<>();

    public interface UseEntityHook {
        InteractionResult use(Player player, Entity entity, InteractionHand hand, Vec3 at);
    }

    /** Right-click on an entity: the entity's own interaction first, then the held item's. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 at) {
        for (UseEntityHook hook : USE_ENTITY) {
            InteractionResult asked = hook.use(this, entity, hand, at);
            if (asked != InteractionResult.PASS) return asked;
        }
        InteractionResult result = entity.interact(this, hand, at);
        if (result != InteractionResult.PASS) return result;
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            return stack.getItem().interactLivingEntity(stack, this, living, hand);
        }
        return InteractionResult.PASS;
    }

    /** Left-click on an entity: a player attack with this player's attack damage. */
    public void attack(Entity target) {
        // A flat hit with the attack-damage attribute only, while Minecraft's Player.attack also
        // scales by attack charge and adds criticals, sweeps, knockback and enchantment damage.
        if (!target.isAttackable() || !(level() instanceof ServerLevel server)) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (target.hurtServer(server, server.damageSources().playerAttack(this), damage)) setLastHurtMob(target);
        swing(InteractionHand.MAIN_HAND);
    }

    @Override
    public void tick() {
        if (isPassenger() && isShiftKeyDown()) stopRiding();
        cooldowns.tick();
        if (!level().isClientSide() && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        super.tick();
    }

    /**
     * Does nothing in this stub, so a player never moves under its own physics, while Minecraft's
     * Player.travel handles walking, swimming and flying.
     */
    @Override
    public void travel(Vec3 input) {
        // A player's own movement is driven from outside (teleports and the client's moves).
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putInt("SelectedItemSlot", inventory.getSelectedSlot());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        inventory.setSelectedSlot(in.getIntOr("SelectedItemSlot", 0));
    }
}

// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: factory for the level's damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");
    private final DamageSource genericKill = new DamageSource("genericKill");
    private final DamageSource onFire = new DamageSource("onFire");
    private final DamageSource drown = new DamageSource("drown");
    private final DamageSource fall = new DamageSource("fall");
    private final DamageSource outOfWorld = new DamageSource("outOfWorld");

    public DamageSource generic() { return generic; }
    public DamageSource genericKill() { return genericKill; }
    public DamageSource onFire() { return onFire; }
    public DamageSource drown() { return drown; }
    public DamageSource fall() { return fall; }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }
    public DamageSource thrown(Entity projectile, Entity owner) { return new DamageSource("thrown", projectile, owner); }

    /**
     * Picks the player kind only when the causing entity is a Player, unlike Minecraft, which
     * picks it whenever both entities are non-null.
     */
    public DamageSource explosion(Entity direct, Entity causing) {
        return new DamageSource(causing instanceof Player ? "explosion.player" : "explosion", direct, causing);
    }
}

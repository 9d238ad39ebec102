package net.minecraft.world.entity.projectile.throwableitemprojectile;

public class ThrowableItemProjectile {
}

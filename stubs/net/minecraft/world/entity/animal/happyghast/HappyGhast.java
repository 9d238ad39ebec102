package net.minecraft.world.entity.animal.happyghast;

public class HappyGhast {
}

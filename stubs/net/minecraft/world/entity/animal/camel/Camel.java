package net.minecraft.world.entity.animal.camel;

public class Camel {
}

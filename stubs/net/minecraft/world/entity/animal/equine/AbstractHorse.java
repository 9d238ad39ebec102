package net.minecraft.world.entity.animal.equine;

public class AbstractHorse {
}

package net.minecraft.world.entity.animal.nautilus;

public class AbstractNautilus {
}

package net.minecraft.world.entity.animal.pig;

public class Pig {
}

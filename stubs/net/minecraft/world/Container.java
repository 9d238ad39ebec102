package net.minecraft.world;

public class Container {
}

package net.minecraft.world;

public class InteractionResult {
}

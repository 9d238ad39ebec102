// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: a biome (only its identity is used here).
package net.minecraft.world.level.biome;

public class Biome {
}

// Stand-in for Minecraft's net.minecraft.client.renderer.block.MovingBlockRenderState: the world a moving block is tinted in (its biome).
package net.minecraft.client.renderer.block;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class MovingBlockRenderState {
    public Holder<Biome> biome;
}

// Stand-in for Minecraft's net.minecraft.client.color.block.BlockTintSource: a block colour source, plain or in a world.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
    int color(BlockState state);

    default int colorInWorld(BlockState state, MovingBlockRenderState level, BlockPos pos) {
        return color(state);
    }
}

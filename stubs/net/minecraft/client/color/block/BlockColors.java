// Stand-in for Minecraft's net.minecraft.client.color.block.BlockColors: tint sources registered per block state.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<BlockState, List<BlockTintSource>> sources = new HashMap<>();

    public List<BlockTintSource> getTintSources(BlockState state) {
        return List.copyOf(sources.getOrDefault(state, List.of()));
    }
}

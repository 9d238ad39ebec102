// Stand-in for Minecraft's block state model set: one model per block state, built on first use (translucent flags settable).
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();
    /** Stand-in helper: states whose model carries material flag 1 (translucent). */
    public final Set<BlockState> translucent = new HashSet<>();

    public BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state, s -> new BlockStateModel(s, translucent.contains(s) ? 1 : 0));
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.block.dispatch.BlockStateModel: a block state's model; air has no parts.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModel {
    private final BlockState state;
    private final int materialFlags;

    public BlockStateModel(BlockState state, int materialFlags) {
        this.state = state;
        this.materialFlags = materialFlags;
    }

    /**
     * Ignores random and adds one placeholder part for any non-air state. The game's models add
     * their own baked parts.
     */
    public void collectParts(RandomSource random, List<BlockStateModelPart> out) {
        if (!state.isAir()) out.add(new BlockStateModelPart());
    }

    public boolean hasMaterialFlag(int flag) {
        return (materialFlags & flag) != 0;
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.CrossCollisionBlock: fences and bars that join sideways to solid neighbours.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class CrossCollisionBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public CrossCollisionBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(NORTH);
        builder.add(EAST);
        builder.add(SOUTH);
        builder.add(WEST);
        builder.add(WATERLOGGED);
    }

    @Override
    protected BlockState updateShape(BlockState state, Level level, BlockPos pos) {
        return state.setValue(NORTH, connects(level, pos.relative(Direction.NORTH)))
                .setValue(EAST, connects(level, pos.relative(Direction.EAST)))
                .setValue(SOUTH, connects(level, pos.relative(Direction.SOUTH)))
                .setValue(WEST, connects(level, pos.relative(Direction.WEST)));
    }

    private static boolean connects(Level level, BlockPos pos) {
        BlockState there = level.getBlockState(pos);
        // Unlike Minecraft, any fence or bars join each other and any fence gate whatever its
        // facing, and any non-replaceable, fluid-free block with collision counts where Minecraft
        // asks for a sturdy face.
        return there.getBlock() instanceof CrossCollisionBlock || there.getBlock() instanceof FenceGateBlock
                || (!there.canBeReplaced() && !there.getCollisionShape(level, pos).isEmpty()
                && there.getFluidState().isEmpty());
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.SeaPickleBlock: one to four pickles, maybe under water.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class SeaPickleBlock extends Block {
    public static final IntegerProperty PICKLES = BlockStateProperties.PICKLES;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public SeaPickleBlock(Properties properties) {
        super(properties);
        // Only waterlogged is set here; Minecraft's SeaPickleBlock also fixes pickles at 1 in its
        // default state.
        registerDefaultState(defaultBlockState().setValue(WATERLOGGED, true));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(PICKLES);
        builder.add(WATERLOGGED);
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.block.BambooStalkBlock: a bamboo segment with age, leaves and stage.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.properties.BambooLeaves;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Only the three state properties exist here; Minecraft's bamboo also grows, has shapes and breaks
 * without support.
 */
public class BambooStalkBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_1;
    public static final EnumProperty<BambooLeaves> LEAVES = BlockStateProperties.BAMBOO_LEAVES;
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;

    public BambooStalkBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(AGE);
        builder.add(LEAVES);
        builder.add(STAGE);
    }
}

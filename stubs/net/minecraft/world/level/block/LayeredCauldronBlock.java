// Stand-in for Minecraft's net.minecraft.world.level.block.LayeredCauldronBlock: a cauldron filled 1 to 3 levels.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Only the level property exists here; Minecraft's cauldron also fills from weather and reacts to
 * buckets and bottles.
 */
public class LayeredCauldronBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_CAULDRON;

    public LayeredCauldronBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(LEVEL);
    }
}

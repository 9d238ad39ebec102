// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils: block states to and from tags ({Name, Properties}).
package net.minecraft.nbt;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Map;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        Map<String, String> properties = BlockStateParser.properties(state);
        if (!properties.isEmpty()) {
            CompoundTag props = new CompoundTag();
            properties.forEach(props::putString);
            tag.put("Properties", props);
        }
        return tag;
    }

    public static BlockState readBlockState(HolderLookup<Block> blocks, CompoundTag tag) {
        // An unparsable Name gives air in this stub, unlike Minecraft, which throws.
        Identifier id = Identifier.tryParse(tag.getStringOr("Name", ""));
        if (id == null) return Blocks.AIR.defaultBlockState();
        Block block = blocks.get(ResourceKey.create(Registries.BLOCK, id)).map(h -> h.value()).orElse(null);
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompoundOrEmpty("Properties");
        for (String name : props.keySet()) {
            state = BlockStateParser.withProperty(state, name, props.getStringOr(name, ""));
        }
        return state;
    }
}

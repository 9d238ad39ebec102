// Stand-in for Minecraft's net.minecraft.commands.arguments.blocks.BlockStateParser: parses "ns:block[prop=value,...]".
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class BlockStateParser {
    private BlockStateParser() {
    }

    /**
     * allowNbt is ignored and a trailing {...} NBT part is not parsed, unlike Minecraft's parser,
     * and the result carries only the state.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, String text, boolean allowNbt) throws CommandSyntaxException {
        String spec = text.trim();
        int bracket = spec.indexOf('[');
        String idText = bracket < 0 ? spec : spec.substring(0, bracket);
        Identifier id = Identifier.tryParse(idText);
        if (id == null) throw error("Invalid block id " + idText);
        Block block = blocks.get(ResourceKey.create(Registries.BLOCK, id)).map(h -> h.value())
                .orElseThrow(() -> error("Unknown block type '" + id + "'"));
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            if (!spec.endsWith("]")) throw error("Expected closing ] for block state properties in " + spec);
            String body = spec.substring(bracket + 1, spec.length() - 1).trim();
            if (!body.isEmpty()) {
                for (String pair : body.split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) throw error("Expected value for property in " + spec);
                    String name = pair.substring(0, eq).trim(), value = pair.substring(eq + 1).trim();
                    // A property named twice takes its last value here, while Minecraft rejects
                    // the duplicate.
                    Property<?> property = find(state, name);
                    if (property == null) throw error("Block " + id + " does not have property '" + name + "'");
                    if (property.getValue(value).isEmpty())
                        throw error("Block " + id + " does not accept '" + value + "' for " + name + " property");
                    state = withProperty(state, name, value);
                }
            }
        }
        return new BlockResult(state);
    }

    private static CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(Component.literal(message)).create();
    }

    private static Property<?> find(BlockState state, String name) {
        for (Property<?> property : state.getValues().keySet()) {
            if (property.getName().equals(name)) return property;
        }
        return null;
    }

    /** The state with one property set from its text form; unknown names or values leave it unchanged. */
    public static BlockState withProperty(BlockState state, String name, String value) {
        Property<?> property = find(state, name);
        return property == null ? state : set(state, property, value);
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.getValue(value);
        return parsed.isPresent() ? state.setValue(property, parsed.get()) : state;
    }

    /** Every property of the state in text form, e.g. facing=north. */
    public static Map<String, String> properties(BlockState state) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Property<?> property : state.getValues().keySet()) out.put(property.getName(), text(state, property));
        return out;
    }

    private static <T extends Comparable<T>> String text(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    public record BlockResult(BlockState blockState) {
    }
}

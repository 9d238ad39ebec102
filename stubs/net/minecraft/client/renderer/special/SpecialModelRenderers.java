// Stand-in for Minecraft's net.minecraft.client.renderer.special.SpecialModelRenderers: the type id -> unbaked codec table, filled by bootstrap().
package net.minecraft.client.renderer.special;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class SpecialModelRenderers {
    public static final IdMapper ID_MAPPER = new IdMapper();

    private SpecialModelRenderers() {
    }

    /** Registers the built-in types; mods add theirs after it. The launcher calls it once at client start. */
    public static void bootstrap() {
        // Only sets a flag and registers no types, while Minecraft's bootstrap puts its built-in
        // special model types into ID_MAPPER.
        ID_MAPPER.bootstrapped = true;
    }

    /** Decodes an item model's special renderer from its fields ({"type": "ns:id", ...}) and bakes it. */
    public static <T> DataResult<SpecialModelRenderer<?>> bake(DynamicOps<T> ops, T model,
                                                             SpecialModelRenderer.BakingContext context) {
        DataResult<Map<String, T>> fields = ops.getMap(model);
        if (fields.isError()) return DataResult.error(() -> "not a map: " + model);
        Map<String, T> map = fields.getOrThrow();
        T typeField = map.get("type");
        if (typeField == null) return DataResult.error(() -> "missing type");
        DataResult<String> typeName = ops.getStringValue(typeField);
        if (typeName.isError()) return DataResult.error(() -> "type is not a string");
        Identifier id = Identifier.parse(typeName.getOrThrow());
        MapCodec<? extends SpecialModelRenderer.Unbaked> codec = ID_MAPPER.get(id);
        if (codec == null) return DataResult.error(() -> "unknown special model type " + id);
        Map<String, T> rest = new LinkedHashMap<>(map);
        rest.remove("type");
        return codec.decode(ops, rest).map(unbaked -> unbaked.bake(context));
    }

    public static final class IdMapper {
        private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> codecs = new LinkedHashMap<>();
        private boolean bootstrapped;

        public IdMapper put(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
            if (codecs.containsKey(id)) throw new IllegalStateException("Duplicate special model type " + id);
            codecs.put(id, codec);
            return this;
        }

        public MapCodec<? extends SpecialModelRenderer.Unbaked> get(Identifier id) {
            return codecs.get(id);
        }
    }
}

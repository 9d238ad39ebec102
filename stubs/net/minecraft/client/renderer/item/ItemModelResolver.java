// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver: reads an item's model definition (assets/<ns>/items/<id>.json) and submits it; only "minecraft:special" models are drawn.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    private final ResourceManager resources;
    private final EntityModelSet models;
    private final Map<Item, SpecialModelRenderer<?>> baked = new HashMap<>();

    public ItemModelResolver(ResourceManager resources, EntityModelSet models) {
        this.resources = resources;
        this.models = models;
    }

    /** Submits the stack's model, baked once per item; items without a special model draw nothing. */
    @SuppressWarnings("unchecked")
    public void submit(ItemStack stack, PoseStack pose, SubmitNodeCollector collector, int light) {
        SpecialModelRenderer<Object> renderer = (SpecialModelRenderer<Object>) baked.computeIfAbsent(stack.getItem(), this::bake);
        if (renderer != null) {
            // Glint is always off here, whereas Minecraft takes it from the stack.
            renderer.submit(renderer.extractArgument(stack), pose, collector, light, OverlayTexture.NO_OVERLAY, false, 0);
        }
    }

    private SpecialModelRenderer<?> bake(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        // The model file is found from the item's registry id, while Minecraft reads it from the
        // stack's item model component.
        Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), "items/" + id.getPath() + ".json");
        try (Reader in = new InputStreamReader(resources.open(file), StandardCharsets.UTF_8)) {
            JsonObject model = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("model");
            if (!model.get("type").getAsString().equals("minecraft:special")) return null;
            return SpecialModelRenderers.bake(NbtOps.INSTANCE, tag(model.get("model")),
                    new SpecialModelRenderer.BakingContext(models)).getOrThrow();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Every JSON number becomes a DoubleTag, while Minecraft decodes item model files straight
     * from JSON.
     */
    private static Tag tag(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag out = new CompoundTag();
            json.getAsJsonObject().entrySet().forEach(e -> out.put(e.getKey(), tag(e.getValue())));
            return out;
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isNumber()) return DoubleTag.valueOf(value.getAsDouble());
        if (value.isBoolean()) return ByteTag.valueOf((byte) (value.getAsBoolean() ? 1 : 0));
        return StringTag.valueOf(value.getAsString());
    }
}

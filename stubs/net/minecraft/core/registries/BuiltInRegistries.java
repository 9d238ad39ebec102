// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the game's static registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new ConcurrentHashMap<>();

    public static final Registry<Item> ITEM = registry(Registries.ITEM);
    public static final Registry<Block> BLOCK = registry(Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registry(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {
    }

    /** The registry for a key, made empty on first use. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<? extends T>> key) {
        // Any key gets a new empty registry on first request, data-driven ones such as biomes
        // included; Minecraft's BuiltInRegistries holds a fixed set and keeps data-driven
        // registries elsewhere.
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry((ResourceKey) k));
    }
}

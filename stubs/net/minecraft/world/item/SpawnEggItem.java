// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem: an egg item for an entity type, found by type.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new ConcurrentHashMap<>();

    /**
     * Stored but never read here, while Minecraft's egg returns its entity type through getType.
     */
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type, Item.Properties properties) {
        super(properties);
        this.type = type;
        BY_TYPE.put(type, this);
    }

    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        SpawnEggItem egg = BY_TYPE.get(type);
        return egg == null ? Optional.empty() : Optional.of(BuiltInRegistries.ITEM.wrapAsHolder(egg));
    }
}

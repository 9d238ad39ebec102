// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's synced values by id.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    /** Ids are unique across every class here, so ids added by mixins can never clash. */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final SyncedDataHolder entity;
    private final Map<Integer, DataItem<?>> items;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, DataItem<?>> items) {
        this.entity = entity;
        this.items = items;
    }

    /**
     * The owner is ignored; the game instead numbers ids per entity class, after its superclass's,
     * and rejects ids above 254.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return serializer.createAccessor(NEXT_ID.getAndIncrement());
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) items.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        // Only the holder is told; unlike the game, nothing is marked dirty to be sent to clients.
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    private static final class DataItem<T> {
        T value;

        DataItem(T value) {
            this.value = value;
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, DataItem<?>> items = new LinkedHashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            items.put(accessor.id(), new DataItem<>(value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, items);
        }
    }
}

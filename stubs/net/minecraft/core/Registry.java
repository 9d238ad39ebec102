// Stand-in for Minecraft's net.minecraft.core.Registry: ids to values and back, filled by register().
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key.identifier(), value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.add(id, value);
    }

    /**
     * Adds at any time; Minecraft's registries throw an IllegalStateException for any new entry
     * once they are frozen after startup.
     */
    private synchronized Holder.Reference<T> add(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.identifier());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.identifier());
        @SuppressWarnings("unchecked")
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create((ResourceKey<Registry<T>>) key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        byNumber.add(value);
        return holder;
    }

    /**
     * An unregistered value gives null here; Minecraft's defaulted registries, such as blocks and
     * items, give their default's key instead.
     */
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    /**
     * An unknown or null id gives null here; Minecraft's defaulted registries, such as blocks and
     * items, return their default value, air.
     */
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? null : holder.value();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(byId.get(key.identifier()));
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byNumber.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}

// Stand-in for Minecraft's net.minecraft.core.HolderLookup: finds registered values by key.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);

        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
            return RegistryOps.create(ops, this);
        }
    }
}

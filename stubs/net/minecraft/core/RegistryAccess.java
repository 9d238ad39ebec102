// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: every registry a level or server can see.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The built-in registries plus the data-driven ones (kept in the same table here). */
    RegistryAccess BUILT_IN = new RegistryAccess() {
        @Override
        public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            return BuiltInRegistries.registry(key);
        }
    };

    @Override
    <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);
}

// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext: the registries commands may look things up in.
package net.minecraft.commands;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

public interface CommandBuildContext extends net.minecraft.core.HolderLookup.Provider {
    /**
     * Nothing is filtered by feature flags, unlike Minecraft's simple, which takes the enabled
     * features.
     */
    static CommandBuildContext simple(RegistryAccess registries) {
        return new CommandBuildContext() {
            @Override
            public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
                return registries.lookupOrThrow(key);
            }
        };
    }
}

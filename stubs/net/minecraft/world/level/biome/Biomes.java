// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes: biome registry keys (the plains biome is registered with its key).
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));

    static {
        Registry.register(BuiltInRegistries.registry(Registries.BIOME), PLAINS, new Biome());
    }

    private Biomes() {
    }
}

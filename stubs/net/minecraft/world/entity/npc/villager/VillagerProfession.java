// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.VillagerProfession: villager jobs, registered with keys.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Holds only a name string in this stub, while Minecraft's profession record also carries job-site
 * predicates, requested items and a work sound.
 */
public record VillagerProfession(String name) {
    public static final ResourceKey<Registry<VillagerProfession>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("villager_profession"));
    private static final Registry<VillagerProfession> PROFESSIONS = BuiltInRegistries.registry(REGISTRY);

    public static final ResourceKey<VillagerProfession> NONE = register("none");
    public static final ResourceKey<VillagerProfession> ARMORER = register("armorer");
    public static final ResourceKey<VillagerProfession> BUTCHER = register("butcher");
    public static final ResourceKey<VillagerProfession> CARTOGRAPHER = register("cartographer");
    public static final ResourceKey<VillagerProfession> CLERIC = register("cleric");
    public static final ResourceKey<VillagerProfession> FARMER = register("farmer");
    public static final ResourceKey<VillagerProfession> FISHERMAN = register("fisherman");
    public static final ResourceKey<VillagerProfession> FLETCHER = register("fletcher");
    public static final ResourceKey<VillagerProfession> LEATHERWORKER = register("leatherworker");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = register("librarian");
    public static final ResourceKey<VillagerProfession> MASON = register("mason");
    public static final ResourceKey<VillagerProfession> NITWIT = register("nitwit");
    public static final ResourceKey<VillagerProfession> SHEPHERD = register("shepherd");
    public static final ResourceKey<VillagerProfession> TOOLSMITH = register("toolsmith");
    public static final ResourceKey<VillagerProfession> WEAPONSMITH = register("weaponsmith");

    private static ResourceKey<VillagerProfession> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.registerForHolder(PROFESSIONS, id, new VillagerProfession(name)).key();
    }

    /** The registered holder of a profession key. */
    public static Holder<VillagerProfession> holder(ResourceKey<VillagerProfession> key) {
        return PROFESSIONS.get(key).orElseThrow();
    }

    /** The registered holder for an id such as "minecraft:farmer", or null. */
    public static Holder<VillagerProfession> byId(Identifier id) {
        return PROFESSIONS.get(id).orElse(null);
    }
}

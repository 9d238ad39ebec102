/*
 * Registers six entity types in the built-in entity-type registry and stores each in a public
 * static field, so the fields are null until register() has run. Each registration follows the
 * same pattern. A ResourceKey is made from ModItems.id(path) and passed to the builder's build.
 * The type is then registered under that same identifier. Every type uses MobCategory.MISC and
 * updateInterval(1), so position updates go out every tick. The types differ only in box size and
 * client tracking range.
 */
package dev.fulton.motherbase.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {
    /**
     * Assigned only by register(); reading any of these fields earlier yields null.
     */
    public static EntityType<dev.fulton.motherbase.extract.TranqDart> TRANQ_DART;
    public static EntityType<dev.fulton.motherbase.extract.RagdollRig> RAGDOLL_RIG;
    public static EntityType<dev.fulton.motherbase.extract.RagdollPart> RAGDOLL_PART;
    public static EntityType<dev.fulton.motherbase.travel.Helicopter> HELICOPTER;

    public static EntityType<dev.fulton.motherbase.extract.WormholePortal> WORMHOLE;

    public static EntityType<dev.fulton.motherbase.extract.GunShot> GUN_SHOT;

    private ModEntities() {}

    public static void register() {
        // The key passed to build and the identifier passed to Registry.register come from the
        // same path. Change the path in both places together.
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, ModItems.id("tranq_dart"));
        // Sized as width then height in blocks, so this is a 0.2-block cube. The tracking range of
        // 64 is in chunks and sets how far away clients still receive this entity.
        TRANQ_DART = Registry.register(BuiltInRegistries.ENTITY_TYPE, ModItems.id("tranq_dart"),
                EntityType.Builder.of(dev.fulton.motherbase.extract.TranqDart::new, MobCategory.MISC)
                        .sized(0.2f, 0.2f)
                        .clientTrackingRange(64)
                        .updateInterval(1)
                        .build(key));

        ResourceKey<EntityType<?>> rigKey = ResourceKey.create(Registries.ENTITY_TYPE, ModItems.id("ragdoll_rig"));
        // Larger 0.6 box with a wider tracking range of 96 than the dart.
        RAGDOLL_RIG = Registry.register(BuiltInRegistries.ENTITY_TYPE, ModItems.id("ragdoll_rig"),
                EntityType.Builder.of(dev.fulton.motherbase.extract.RagdollRig::new, MobCategory.MISC)
                        .sized(0.6f, 0.6f)
                        .clientTrackingRange(96)
                        .updateInterval(1)
                        .build(rigKey));

        ResourceKey<EntityType<?>> partKey = ResourceKey.create(Registries.ENTITY_TYPE, ModItems.id("ragdoll_part"));
        RAGDOLL_PART = Registry.register(BuiltInRegistries.ENTITY_TYPE, ModItems.id("ragdoll_part"),
                EntityType.Builder.of(dev.fulton.motherbase.extract.RagdollPart::new, MobCategory.MISC)
                        .sized(0.3f, 0.4f)
                        .clientTrackingRange(96)
                        .updateInterval(1)
                        .build(partKey));

        // The 6.0 by 3.4 box is by far the largest here, and it shares the longest tracking range,
        // 160, with the wormhole.
        ResourceKey<EntityType<?>> heliKey = ResourceKey.create(Registries.ENTITY_TYPE, ModItems.id("helicopter"));
        HELICOPTER = Registry.register(BuiltInRegistries.ENTITY_TYPE, ModItems.id("helicopter"),
                EntityType.Builder.of(dev.fulton.motherbase.travel.Helicopter::new, MobCategory.MISC)
                        .sized(6.0f, 3.4f)
                        .clientTrackingRange(160)
                        .updateInterval(1)
                        .build(heliKey));

        // A flat 2.0-wide, 1.0-tall box, tracked as far out as the helicopter.
        ResourceKey<EntityType<?>> wormholeKey = ResourceKey.create(Registries.ENTITY_TYPE, ModItems.id("wormhole_portal"));
        WORMHOLE = Registry.register(BuiltInRegistries.ENTITY_TYPE, ModItems.id("wormhole_portal"),
                EntityType.Builder.of(dev.fulton.motherbase.extract.WormholePortal::new, MobCategory.MISC)
                        .sized(2.0f, 1.0f)
                        .clientTrackingRange(160)
                        .updateInterval(1)
                        .build(wormholeKey));

        // The 0.12 box is the smallest of the six; it is spawned once per pellet by GunItem.fire.
        ResourceKey<EntityType<?>> shotKey = ResourceKey.create(Registries.ENTITY_TYPE, ModItems.id("gun_shot"));
        GUN_SHOT = Registry.register(BuiltInRegistries.ENTITY_TYPE, ModItems.id("gun_shot"),
                EntityType.Builder.of(dev.fulton.motherbase.extract.GunShot::new, MobCategory.MISC)
                        .sized(0.12f, 0.12f)
                        .clientTrackingRange(64)
                        .updateInterval(1)
                        .build(shotKey));
    }
}

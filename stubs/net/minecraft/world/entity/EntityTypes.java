// Stand-in for Minecraft's net.minecraft.world.entity.EntityTypes: the vanilla entity types, registered on first use.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.animal.nautilus.Nautilus;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Registers twenty vanilla entity types in the built-in registry when the class is first loaded,
 * which bootstrap triggers. Only these types exist here, so any other id makes loadEntityRecursive
 * return null. None sets a tracking range or update interval, so each keeps the builder's 5 and 3,
 * where the game gives item entities, for example, 6 and 20.
 */
public class EntityTypes {
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY =
            register("block_display", EntityType.Builder.of(Display.BlockDisplay::new, MobCategory.MISC).sized(0.0f, 0.0f));
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY =
            register("item_display", EntityType.Builder.of(Display.ItemDisplay::new, MobCategory.MISC).sized(0.0f, 0.0f));
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY =
            register("text_display", EntityType.Builder.of(Display.TextDisplay::new, MobCategory.MISC).sized(0.0f, 0.0f));
    public static final EntityType<ItemEntity> ITEM =
            register("item", EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<ItemFrame> ITEM_FRAME =
            register("item_frame", EntityType.Builder.<ItemFrame>of(ItemFrame::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<Player> PLAYER =
            register("player", EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f));
    public static final EntityType<Zombie> ZOMBIE =
            register("zombie", EntityType.Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6f, 1.95f).eyeHeight(1.74f));
    public static final EntityType<Creeper> CREEPER =
            register("creeper", EntityType.Builder.of(Creeper::new, MobCategory.MONSTER).sized(0.6f, 1.7f));
    public static final EntityType<Blaze> BLAZE =
            register("blaze", EntityType.Builder.of(Blaze::new, MobCategory.MONSTER).fireImmune().sized(0.6f, 1.8f));
    public static final EntityType<EnderMan> ENDERMAN =
            register("enderman", EntityType.Builder.of(EnderMan::new, MobCategory.MONSTER).sized(0.6f, 2.9f).eyeHeight(2.55f));
    public static final EntityType<Piglin> PIGLIN =
            register("piglin", EntityType.Builder.of(Piglin::new, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Hoglin> HOGLIN =
            register("hoglin", EntityType.Builder.of(Hoglin::new, MobCategory.MONSTER).sized(1.3965f, 1.4f));
    public static final EntityType<Strider> STRIDER =
            register("strider", EntityType.Builder.of(Strider::new, MobCategory.CREATURE).fireImmune().sized(0.9f, 1.7f));
    public static final EntityType<Villager> VILLAGER =
            register("villager", EntityType.Builder.of(Villager::new, MobCategory.MISC).sized(0.6f, 1.95f).eyeHeight(1.62f));
    public static final EntityType<Pig> PIG =
            register("pig", EntityType.Builder.of(Pig::new, MobCategory.CREATURE).sized(0.9f, 0.9f));
    public static final EntityType<Cow> COW =
            register("cow", EntityType.Builder.of(Cow::new, MobCategory.CREATURE).sized(0.9f, 1.4f));
    public static final EntityType<Horse> HORSE =
            register("horse", EntityType.Builder.of(Horse::new, MobCategory.CREATURE).sized(1.3964844f, 1.6f));
    public static final EntityType<Camel> CAMEL =
            register("camel", EntityType.Builder.of(Camel::new, MobCategory.CREATURE).sized(1.7f, 2.375f));
    public static final EntityType<HappyGhast> HAPPY_GHAST =
            register("happy_ghast", EntityType.Builder.of(HappyGhast::new, MobCategory.CREATURE).sized(4.0f, 4.0f));
    public static final EntityType<Nautilus> NAUTILUS =
            register("nautilus", EntityType.Builder.of(Nautilus::new, MobCategory.WATER_CREATURE).sized(0.875f, 0.95f));

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
    }

    /** Loads this class, so every vanilla type is in the registry. */
    public static void bootstrap() {
    }
}

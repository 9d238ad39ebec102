// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the block constants, registered in BuiltInRegistries.BLOCK
// (and their block items in BuiltInRegistries.ITEM).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    /** Blocks with no item of their own (air's is Items.AIR). */
    private static final Set<String> NO_ITEM = Set.of("air", "fire", "water", "lava", "kelp_plant", "water_cauldron");
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6.0f)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0f, 3600000.0f)));
    /**
     * Fire has no state properties here; Minecraft's fire block carries an age and a flag for each
     * side it burns on.
     */
    public static final Block FIRE = register("fire", new Block(Properties.of().replaceable().noCollision()));
    public static final Block WATER = register("water", new LiquidBlock(Properties.of().replaceable().noCollision().strength(100.0f).liquid(Fluids.WATER)));
    public static final Block LAVA = register("lava", new LiquidBlock(Properties.of().replaceable().noCollision().strength(100.0f).liquid(Fluids.LAVA)));
    /**
     * Strength 1.0 fills in for many of these blocks whose values differ in Minecraft, for example
     * dirt and sand at 0.5 and cobblestone at 2.0 with resistance 6.0.
     */
    public static final Block AZALEA = register("azalea", new Block(Properties.of().strength(1.0f)));
    /**
     * Basalt, hay block, the logs and stripped wood lack Minecraft's axis property here.
     */
    public static final Block BASALT = register("basalt", new Block(Properties.of().strength(1.0f)));
    /**
     * Beehive lacks Minecraft's facing and honey level properties.
     */
    public static final Block BEEHIVE = register("beehive", new Block(Properties.of().strength(1.0f)));
    public static final Block BLACKSTONE = register("blackstone", new Block(Properties.of().strength(1.0f)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().strength(1.0f)));
    public static final Block BRAIN_CORAL_BLOCK = register("brain_coral_block", new Block(Properties.of().strength(1.0f)));
    public static final Block BUBBLE_CORAL_BLOCK = register("bubble_coral_block", new Block(Properties.of().strength(1.0f)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().strength(1.0f)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(1.0f)));
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", new Block(Properties.of().strength(1.0f)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(1.0f)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().strength(1.0f)));
    public static final Block FIRE_CORAL_BLOCK = register("fire_coral_block", new Block(Properties.of().strength(1.0f)));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new Block(Properties.of().strength(1.0f)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f)));
    /**
     * Grass block, mycelium and podzol are plain blocks here, without Minecraft's snowy property.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(1.0f)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(1.0f)));
    public static final Block HAY_BLOCK = register("hay_block", new Block(Properties.of().strength(1.0f)));
    public static final Block HORN_CORAL_BLOCK = register("horn_coral_block", new Block(Properties.of().strength(1.0f)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().strength(5.0f, 6.0f)));
    public static final Block JUNGLE_LOG = register("jungle_log", new Block(Properties.of().strength(1.0f)));
    /**
     * Lantern lacks Minecraft's hanging and waterlogged properties.
     */
    public static final Block LANTERN = register("lantern", new Block(Properties.of().strength(3.5f)));
    public static final Block LILY_PAD = register("lily_pad", new Block(Properties.of().strength(1.0f)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(1.0f)));
    public static final Block MELON = register("melon", new Block(Properties.of().strength(1.0f)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Properties.of().strength(1.0f)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().strength(1.0f)));
    public static final Block MUD = register("mud", new Block(Properties.of().strength(1.0f)));
    public static final Block MYCELIUM = register("mycelium", new Block(Properties.of().strength(1.0f)));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().strength(1.0f)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(1.0f)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().strength(1.0f)));
    public static final Block PRISMARINE = register("prismarine", new Block(Properties.of().strength(1.0f)));
    public static final Block RED_SAND = register("red_sand", new Block(Properties.of().strength(1.0f)));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(Properties.of().strength(1.0f)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().strength(1.0f)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(1.0f)));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of().strength(1.0f)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().strength(0.3f)));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(Properties.of().strength(1.0f)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(1.0f)));
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(Properties.of().strength(1.0f)));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new Block(Properties.of().strength(1.0f)));
    public static final Block STRIPPED_SPRUCE_WOOD = register("stripped_spruce_wood", new Block(Properties.of().strength(1.0f)));
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", new Block(Properties.of().strength(1.0f)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().replaceable().noCollision()));
    public static final Block FERN = register("fern", new Block(Properties.of().replaceable().noCollision()));
    public static final Block DEAD_BUSH = register("dead_bush", new Block(Properties.of().replaceable().noCollision()));
    public static final Block CRIMSON_ROOTS = register("crimson_roots", new Block(Properties.of().replaceable().noCollision()));
    public static final Block ALLIUM = register("allium", new Block(Properties.of().noCollision()));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new Block(Properties.of().noCollision()));
    public static final Block CORNFLOWER = register("cornflower", new Block(Properties.of().noCollision()));
    public static final Block CRIMSON_FUNGUS = register("crimson_fungus", new Block(Properties.of().noCollision()));
    public static final Block DANDELION = register("dandelion", new Block(Properties.of().noCollision()));
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", new Block(Properties.of().noCollision()));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", new Block(Properties.of().noCollision()));
    public static final Block POPPY = register("poppy", new Block(Properties.of().noCollision()));
    public static final Block RED_MUSHROOM = register("red_mushroom", new Block(Properties.of().noCollision()));
    public static final Block TORCHFLOWER = register("torchflower", new Block(Properties.of().noCollision()));
    /**
     * Giving kelp and seagrass a water fluid makes Block.getRenderShape report them invisible,
     * while Minecraft renders them as models.
     */
    public static final Block KELP = register("kelp", new Block(Properties.of().noCollision().liquid(Fluids.WATER)));
    public static final Block KELP_PLANT = register("kelp_plant", new Block(Properties.of().noCollision().liquid(Fluids.WATER)));
    public static final Block SEAGRASS = register("seagrass", new Block(Properties.of().replaceable().noCollision().liquid(Fluids.WATER)));
    public static final Block AZALEA_LEAVES = register("azalea_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(Properties.of().strength(0.2f)));
    public static final Block BAMBOO = register("bamboo", new BambooStalkBlock(Properties.of().strength(1.0f)));
    public static final Block SEA_PICKLE = register("sea_pickle", new SeaPickleBlock(Properties.of()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(Properties.of().strength(2.0f)));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new CrossCollisionBlock(Properties.of().strength(2.0f, 3.0f)));
    public static final Block NETHER_BRICK_FENCE = register("nether_brick_fence", new CrossCollisionBlock(Properties.of().strength(2.0f, 6.0f)));
    public static final Block IRON_BARS = register("iron_bars", new CrossCollisionBlock(Properties.of().strength(5.0f, 6.0f)));
    public static final Block SPRUCE_FENCE_GATE = register("spruce_fence_gate", new FenceGateBlock(Properties.of().strength(2.0f, 3.0f)));
    public static final Block CRIMSON_FENCE_GATE = register("crimson_fence_gate", new FenceGateBlock(Properties.of().strength(2.0f, 3.0f)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f)));
    public static final ColorSet CONCRETE = new ColorSet("concrete", id -> register(id, new Block(Properties.of().strength(1.8f))));
    public static final ColorSet DYED_TERRACOTTA = new ColorSet("terracotta", id -> register(id, new Block(Properties.of().strength(1.25f, 4.2f))));

    private Blocks() {
    }

    private static Block register(String path, Block block) {
        Identifier id = Identifier.withDefaultNamespace(path);
        block.setId(id);
        if (!NO_ITEM.contains(path)) Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}

/*
 * Builds a fixed raised deck at height 134 over the sea, with a bridge from the west, support
 * legs, and one enclosure per pen that BaseMap reports. Chunks are loaded first. Then run() drains
 * and refloods the sea, clears the air above the deck, lays deck, bridge and legs, and furnishes
 * each pen. Bars, fences and gates are recorded in a shared list while they are placed, and
 * reshaped only at the very end, once all their neighbours exist. Decoration choices come from a
 * deterministic coordinate hash, so a rebuild gives the same layout.
 */
package dev.fulton.motherbase.base;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BambooLeaves;

/**
 * A raised deck over the sea, bridged from the west, carrying the animal pens,
 * the flying-pen domes and the aquarium.
 */
final class AnimalPlatform {
    /** The deck footprint. */
    static final int X0 = 108;
    /**
     * Bounds are inclusive: the deck spans 89 blocks in x (108 to 196) and 93 in z (76 to 168).
     */
    static final int X1 = 196;
    static final int Z0 = 76;
    static final int Z1 = 168;

    /**
     * The walkway is five rows wide (z 114 to 118); the bridge is centred on its middle row,
     * WALK_Z0 + 2 = 116.
     */
    private static final int WALK_Z0 = 114;
    private static final int WALK_Z1 = 118;
    /** A gray lane running from the walkway toward the north edge. */
    private static final int LANE_X0 = 157;
    /**
     * Two blocks wide; the lane covers only the deck between Z0 and the walkway (z < WALK_Z0).
     */
    private static final int LANE_X1 = 158;

    /**
     * Used as the lowest layer for drain(), pillars and legs; sea() floods the layer just below
     * it, SEA - 1.
     */
    private static final int SEA = 63;
    private static final int FLAGS = 18;

    private static final Block ORANGE = Blocks.DYED_TERRACOTTA.orange();
    private static final Block PANEL = Blocks.DYED_TERRACOTTA.cyan();
    private static final Block ORANGE_CONCRETE = Blocks.CONCRETE.orange();
    private static final Block GRAY = Blocks.CONCRETE.gray();
    private static final Block SEAM = Blocks.CONCRETE.lightGray();
    private static final Block WHITE = Blocks.CONCRETE.white();
    private static final Block YELLOW = Blocks.CONCRETE.yellow();

    /**
     * Indexed by hash % CORAL.length, so each of the five corals can be picked.
     */
    private static final Block[] CORAL = {Blocks.BRAIN_CORAL_BLOCK, Blocks.TUBE_CORAL_BLOCK,
            Blocks.FIRE_CORAL_BLOCK, Blocks.HORN_CORAL_BLOCK, Blocks.BUBBLE_CORAL_BLOCK};

    /**
     * Only the bee dome plants from this list, one entry per plant.
     */
    private static final Block[] FLOWERS = {Blocks.POPPY, Blocks.DANDELION, Blocks.CORNFLOWER,
            Blocks.ALLIUM, Blocks.OXEYE_DAISY, Blocks.LILY_OF_THE_VALLEY};

    private final ServerLevel level;
    private final int y;
    /** Bars, fences and gates whose shapes are updated once everything is placed. */
    private final List<BlockPos> reshape = new ArrayList<>();

    private AnimalPlatform(ServerLevel level, int y) {
        this.level = level;
        this.y = y;
    }

    /** Builds the deck, bridge, elevated pens and the aquarium. */
    static void build(ServerLevel level) {
        // Load every chunk the build touches before placing blocks.
        for (int cx = 5; cx <= 14; cx++) {
            // Chunks 5 to 14 cover block coordinates 80 to 239 and chunks 3 to 12 cover 48 to 207,
            // which contain the widest area touched, the sea layer from x 90 to 236 and z 56 to
            // 204.
            for (int cz = 3; cz <= 12; cz++) {
                level.getChunk(cx, cz);
            }
        }

        // The deck level is fixed at 134; every other height in the build is an offset from it.
        new AnimalPlatform(level, 134).run();
    }

    private void run() {
        // drain() only touches layers from SEA upward and sea() only the layer below, so neither
        // undoes the other; the clearing, deck and bridge then build on the emptied space.
        drain();
        sea();
        for (int x = X0; x <= X1; x++) {
            for (int z = Z0; z <= Z1; z++) {
                // Clears twelve layers above the deck, so anything that pens, domes or the
                // aquarium place must stay within y + 12.
                for (int py = 1; py <= 12; py++) {
                    set(x, y + py, z, Blocks.AIR.defaultBlockState());
                }
            }
        }
        deck();
        // The bridge runs from x 95 up to the deck's west edge at X0, so its last slice overwrites
        // the deck rim where the walkway meets it.
        bridge(95, X0, WALK_Z0 + 2);
        legs();

        // Pen 0 is always the aquarium; other pens are domes or fenced land pens depending on
        // penFlies. The box entries are read as x0, z0, width, depth, and a dome uses the third as
        // its size.
        for (int i = 0; i < BaseMap.penCount(); i++) {
            int[] box = BaseMap.penBox(i);
            if (i == 0) {
                aquarium(box[0], box[1], box[2], box[3]);
            } else if (BaseMap.penFlies(i)) {
                dome(BaseMap.penKind(i), box[0], box[1], box[2]);
            } else {
                landPen(BaseMap.penKind(i), box[0], box[1], box[2], box[3]);
            }
        }

        // Now that all neighbours exist, let bars, fences and gates connect.
        for (BlockPos pos : reshape) {
            BlockState state = level.getBlockState(pos);
            // Runs last, so each bar, fence or gate sees its final neighbours and connects to
            // them; reshaping at placement time would miss blocks placed later.
            level.setBlock(pos, Block.updateFromNeighbourShapes(state, level, pos), FLAGS);
        }
    }

    /**
     * Removes any water between the sea level and the deck, under the platform
     * and a few blocks around it.
     */
    private void drain() {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = X0 - 4; x <= X1 + 4; x++) {
            for (int z = Z0 - 4; z <= Z1 + 4; z++) {
                // Works on a margin of four blocks beyond the footprint, from SEA up to just below
                // the deck; only water is replaced, so terrain and other blocks stay.
                for (int py = SEA; py < y; py++) {
                    pos.set(x, py, z);
                    if (level.getBlockState(pos).is(Blocks.WATER)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
                    }
                }
            }
        }
    }

    /** The waterline under and around the deck. */
    private void sea() {
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // A much wider area than the deck (x 90 to 236, z 56 to 204), so the bridge and the
        // surroundings sit over one unbroken water layer; existing water is left untouched.
        for (int x = X0 - 18; x <= X1 + 40; x++) {
            for (int z = Z0 - 20; z <= Z1 + 36; z++) {
                pos.set(x, SEA - 1, z);
                if (!level.getBlockState(pos).is(Blocks.WATER)) {
                    level.setBlock(pos, water, FLAGS);
                }
            }
        }
    }

    private void deck() {
        for (int x = X0; x <= X1; x++) {
            for (int z = Z0; z <= Z1; z++) {
                // ex and ez are distances to the nearest x and z edge; for example, at x = 109, ex
                // = min(1, 87) = 1, so the cell lies in the two-wide rim.
                int ex = Math.min(x - X0, X1 - x);
                int ez = Math.min(z - Z0, Z1 - z);
                boolean rim = ex < 2 || ez < 2;

                Block floor;
                if (rim) {
                    // Since + binds tighter than &, this is (x + z) & 3, giving a yellow diagonal
                    // every fourth cell on the rim. The rim is checked first, so walkway and lane
                    // cells on the rim take the rim pattern.
                    floor = (x + z & 3) == 0 ? YELLOW : ORANGE;
                } else if (z >= WALK_Z0 && z <= WALK_Z1) {
                    // The walkway's outer rows are yellow; its middle row has a dashed line, white
                    // where x & 3 is 0 or 1 and gray where it is 2 or 3, so the dashes are two
                    // blocks long.
                    floor = z == WALK_Z0 || z == WALK_Z1 ? YELLOW
                            : (z == WALK_Z0 + 2 && (x & 3) < 2 ? WHITE : GRAY);
                } else if (x >= LANE_X0 && x <= LANE_X1 && z < WALK_Z0) {
                    floor = GRAY;                               // the lane, left open
                } else if ((x - X0) % 8 == 0 && (z - Z0) % 8 == 0) {
                    floor = Blocks.SEA_LANTERN;
                } else if ((x - X0) % 8 == 0 || (z - Z0) % 8 == 0) {
                    floor = SEAM;
                } else {
                    floor = PANEL;
                }
                set(x, y, z, floor.defaultBlockState());

                if (rim) { // keep the shoulders from floating free
                    set(x, y - 1, z, GRAY.defaultBlockState());
                }

                boolean edge = ex == 0 || ez == 0;
                // The railing is left out where the walkway meets the west edge and along the Z1
                // edge from x 148 to 156.
                boolean opening = x == X0 && z >= WALK_Z0 && z <= WALK_Z1
                        || z == Z1 && x >= LANE_X0 - 9 && x <= LANE_X1 - 2;
                if (edge && !opening) {
                    // along counts blocks along the edge from its start: z - Z0 on the west and
                    // east edges, x - X0 on the north and south edges.
                    int along = ex == 0 ? (z - Z0) : (x - X0);
                    boolean corner = ex == 0 && ez == 0;
                    // A concrete post stands every six blocks and at each corner, with a lantern
                    // on every second post; the cells between posts get iron bars.
                    if (corner || along % 6 == 0) {
                        set(x, y + 1, z, ORANGE_CONCRETE.defaultBlockState());
                        if (corner || along % 12 == 0) {
                            set(x, y + 2, z, Blocks.LANTERN.defaultBlockState());
                        }
                    } else {
                        bars(x, y + 1, z);
                    }
                }
            }
        }
    }

    private void bridge(int x0, int x1, int z) {
        // Each slice across is five blocks: orange at the outer edges, gray inside, and a yellow
        // centre dash on even x, all on a gray underlayer.
        for (int x = x0; x <= x1; x++) {
            for (int side = -2; side <= 2; side++) {
                Block floor = Math.abs(side) == 2 ? ORANGE : GRAY;
                if (side == 0 && (x & 1) == 0) {
                    floor = YELLOW;
                }
                set(x, y, z + side, floor.defaultBlockState());
                set(x, y - 1, z + side, GRAY.defaultBlockState());
                // Bars line both sides except at the last slice (x1 = X0), where air is placed so
                // the entry onto the deck stays open.
                if (Math.abs(side) == 2 && x < x1) {
                    bars(x, y + 1, z + side);
                } else {
                    set(x, y + 1, z + side, Blocks.AIR.defaultBlockState());
                }
            }
            // A pair of pillars under the outer edges every eight blocks from x0 (x 95 and 103),
            // reaching from SEA up to y - 2, just under the gray underlayer.
            if ((x - x0) % 8 == 0) {
                column(x, z - 2, SEA, y - 2);
                column(x, z + 2, SEA, y - 2);
            }
        }
    }

    /** Paired pillars from the sea surface up to the deck underside. */
    private void legs() {
        // Legs step twelve blocks along each edge, and the clamp moves the last one to the far
        // corner. Along x that gives 108, 120 ... 192, then 204 clamped to 195; along z it gives
        // 76 ... 160, then 172 clamped to 167.
        for (int x = X0; x <= X1 + 11; x += 12) {
            leg(Math.min(x, X1 - 1), Z0);
            leg(Math.min(x, X1 - 1), Z1 - 1);
        }
        for (int z = Z0; z <= Z1 + 11; z += 12) {
            leg(X0, Math.min(z, Z1 - 1));
            leg(X1 - 1, Math.min(z, Z1 - 1));
        }
    }

    /**
     * Each leg is a 2x2 group of pillars from (x, z) toward +x and +z, which is why callers clamp
     * to X1 - 1 and Z1 - 1 to stay under the deck.
     */
    private void leg(int x, int z) {
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                column(x + dx, z + dz, SEA, y - 2);
            }
        }
    }

    private void landPen(String kind, int x0, int z0, int w, int d) {
        // Hoglin and strider pens use nether brick fences and a crimson gate; all other kinds use
        // spruce.
        boolean nether = kind.equals("hoglin") || kind.equals("strider");
        BlockState fence = (nether ? Blocks.NETHER_BRICK_FENCE : Blocks.SPRUCE_FENCE)
                .defaultBlockState();
        BlockState gate = (nether ? Blocks.CRIMSON_FENCE_GATE : Blocks.SPRUCE_FENCE_GATE)
                .defaultBlockState();
        // The gate sits in the middle of the wall at z0; for example, width 9 puts it at x0 + 4.
        int gateX = x0 + w / 2;

        for (int dx = 0; dx < w; dx++) {
            for (int dz = 0; dz < d; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                // Only the one-block border is built here; the inside is left to Interior.
                boolean wall = dx == 0 || dz == 0 || dx == w - 1 || dz == d - 1;
                if (!wall) {
                    continue;
                }
                set(x, y, z, PANEL.defaultBlockState());
                boolean corner = (dx == 0 || dx == w - 1) && (dz == 0 || dz == d - 1);
                if (corner) { // pillars even where the fence courses meet
                    set(x, y + 1, z, GRAY.defaultBlockState());
                    set(x, y + 2, z, GRAY.defaultBlockState());
                    set(x, y + 3, z, Blocks.LANTERN.defaultBlockState());
                } else if (dz == 0 && x == gateX) {
                    set(x, y + 1, z, gate);
                    // Gates are reshaped at the end too, so they line up with the fences beside
                    // them.
                    reshape.add(new BlockPos(x, y + 1, z));
                } else {
                    set(x, y + 1, z, ORANGE.defaultBlockState());
                    set(x, y + 2, z, fence);
                    reshape.add(new BlockPos(x, y + 2, z));
                }
            }
        }

        // The interior is the box inset by one block on every side, with coordinates local to its
        // own corner.
        Interior in = new Interior(x0 + 1, z0 + 1, w - 2, d - 2);
        BlockState hay = Blocks.HAY_BLOCK.defaultBlockState();
        // A cauldron filled to level 3.
        BlockState trough = Blocks.WATER_CAULDRON.defaultBlockState()
                .setValue(LayeredCauldronBlock.LEVEL, 3);

        // Each kind sets its ground first, because plants() needs the ground map that ground()
        // fills. Props use local coordinates, so in.w - 1 and in.d - 1 are the far interior
        // corners. Any kind not listed gets a plain grass floor.
        switch (kind) {
            case "cow" -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.COARSE_DIRT, 7);
                in.plants(4, Blocks.SHORT_GRASS, Blocks.SHORT_GRASS, Blocks.DANDELION, Blocks.POPPY);
                in.prop(0, 0, hay);
                in.prop(0, in.d - 1, hay);
                in.prop(in.w - 1, 0, trough);
            }
            case "sheep" -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.GRASS_BLOCK, 0);
                in.plants(4, Blocks.SHORT_GRASS, Blocks.SHORT_GRASS, Blocks.CORNFLOWER, Blocks.OXEYE_DAISY);
                in.prop(0, 0, hay);
                in.prop(in.w - 1, 0, trough);
            }
            case "horse", "llama" -> {
                if (kind.equals("horse")) {
                    in.ground(Blocks.GRASS_BLOCK, Blocks.DIRT_PATH, 5);
                } else {
                    in.ground(Blocks.COARSE_DIRT, Blocks.GRASS_BLOCK, 3);
                }
                in.plants(5, Blocks.SHORT_GRASS);
                in.prop(0, 0, hay);
                in.prop(0, 1, hay);
                in.prop(in.w - 1, 0, trough);
            }
            case "pig" -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.COARSE_DIRT, 9);
                // A 5x3 mud patch centred in the pen; mud is not the base ground, so plants()
                // leaves it bare.
                for (int dx = in.w / 2 - 2; dx <= in.w / 2 + 2; dx++) {
                    for (int dz = in.d / 2 - 1; dz <= in.d / 2 + 1; dz++) {
                        in.floor(dx, dz, Blocks.MUD.defaultBlockState());
                    }
                }
                in.plants(5, Blocks.SHORT_GRASS);
                in.prop(in.w - 1, 0, trough);
                in.prop(0, 0, hay);
            }
            case "goat" -> {
                in.ground(Blocks.STONE, Blocks.GRAVEL, 4);
                in.speckle(Blocks.SNOW_BLOCK, 6);
                in.prop(0, 0, Blocks.STONE.defaultBlockState()); // the climb, of sorts
                in.prop(1, 0, Blocks.COBBLESTONE.defaultBlockState());
                in.prop(in.w - 1, in.d - 1, Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                in.prop(in.w - 1, 0, Blocks.STONE.defaultBlockState());
                in.prop(0, in.d - 1, Blocks.SNOW_BLOCK.defaultBlockState());
            }
            case "rabbit" -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.COARSE_DIRT, 6);
                in.plants(3, Blocks.SHORT_GRASS, Blocks.FERN, Blocks.DANDELION, Blocks.SHORT_GRASS);
                in.prop(0, 0, Blocks.AZALEA.defaultBlockState());
                in.prop(in.w - 1, in.d - 1, Blocks.AZALEA.defaultBlockState());
            }
            case "mooshroom" -> {
                in.ground(Blocks.MYCELIUM, Blocks.MYCELIUM, 0);
                // Only mycelium cells are planted, since the patch block is also mycelium and
                // every is 0.
                in.plants(4, Blocks.RED_MUSHROOM, Blocks.BROWN_MUSHROOM);
                in.prop(0, 0, Blocks.SHROOMLIGHT.defaultBlockState());
                in.prop(in.w - 1, 0, trough);
            }
            case "wolf", "fox" -> {
                in.ground(Blocks.PODZOL, kind.equals("wolf") ? Blocks.COARSE_DIRT : Blocks.GRASS_BLOCK, 3);
                in.plants(4, Blocks.FERN, Blocks.SHORT_GRASS);
                in.prop(0, 0, Blocks.SPRUCE_LOG.defaultBlockState());
                in.prop(in.w - 1, in.d - 1, leaves(Blocks.SPRUCE_LEAVES));
                in.prop(in.w - 2, in.d - 1, leaves(Blocks.SPRUCE_LEAVES));
                in.prop(0, in.d - 1, Blocks.SPRUCE_LOG.defaultBlockState());
            }
            case "cat" -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.GRASS_BLOCK, 0);
                in.plants(4, Blocks.SHORT_GRASS, Blocks.POPPY, Blocks.ALLIUM, Blocks.SHORT_GRASS);
                in.prop(0, 0, Blocks.AZALEA.defaultBlockState());
                in.prop(in.w - 1, in.d - 1, Blocks.FLOWERING_AZALEA.defaultBlockState());
                in.prop(in.w - 1, 0, Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
            }
            case "ocelot" -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.MOSS_BLOCK, 3);
                in.plants(3, Blocks.FERN, Blocks.SHORT_GRASS);
                in.prop(0, 0, leaves(Blocks.JUNGLE_LEAVES));
                in.prop(in.w - 1, 0, leaves(Blocks.JUNGLE_LEAVES));
                in.prop(0, in.d - 1, leaves(Blocks.JUNGLE_LEAVES));
                in.prop(in.w - 1, in.d - 1, Blocks.MELON.defaultBlockState());
            }
            case "panda" -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.PODZOL, 4);
                in.plants(5, Blocks.SHORT_GRASS);
                int[][] clumps = {{0, 0}, {in.w - 1, 0}, {0, in.d - 1},
                        {in.w - 1, in.d - 1}, {0, in.d / 2}, {in.w - 1, in.d / 2}};
                for (int[] at : clumps) {
                    // Clump heights run from 4 to 6; for example, the clump at (0, 0) gets 4 +
                    // floorMod(0, 3) = 4.
                    in.bamboo(at[0], at[1], 4 + Math.floorMod(at[0] * 7 + at[1] * 3, 3));
                }
            }
            case "turtle" -> {
                in.ground(Blocks.SAND, Blocks.SAND, 0);
                // A 4x3 water pool in the far corner on sandstone; the two seagrass cells still
                // hold water, so floor() keeps the sandstone under them.
                in.pool(in.w - 4, in.d - 3, in.w - 1, in.d - 1,
                        Blocks.WATER.defaultBlockState(), Blocks.SANDSTONE);
                in.floor(in.w - 2, in.d - 1, Blocks.SEAGRASS.defaultBlockState());
                in.floor(in.w - 4, in.d - 2, Blocks.SEAGRASS.defaultBlockState());
                in.speckle(Blocks.GRAVEL, 9);
            }
            case "frog" -> {
                in.ground(Blocks.MUD, Blocks.MOSS_BLOCK, 3);
                // A 4x3 pool in the near-x corner; pool cells are recorded as water, so plants()
                // skips them, and the lily pads are placed one above the water.
                in.pool(0, in.d - 3, 3, in.d - 1, Blocks.WATER.defaultBlockState(), Blocks.MUD);
                in.plants(5, Blocks.SHORT_GRASS);
                in.prop(1, in.d - 2, Blocks.LILY_PAD.defaultBlockState());
                in.prop(3, in.d - 1, Blocks.LILY_PAD.defaultBlockState());
                in.prop(in.w - 1, 0, leaves(Blocks.AZALEA_LEAVES));
            }
            case "hoglin" -> {
                in.ground(Blocks.CRIMSON_NYLIUM, Blocks.NETHERRACK, 4);
                in.plants(4, Blocks.CRIMSON_ROOTS, Blocks.CRIMSON_ROOTS, Blocks.CRIMSON_FUNGUS);
                in.prop(0, 0, Blocks.SHROOMLIGHT.defaultBlockState());
                in.prop(in.w - 1, in.d - 1, Blocks.SHROOMLIGHT.defaultBlockState());
            }
            case "strider" -> {
                in.ground(Blocks.NETHERRACK, Blocks.BLACKSTONE, 4);
                // A 5x3 lava pool centred in the pen, on blackstone.
                in.pool(in.w / 2 - 2, in.d / 2 - 1, in.w / 2 + 2, in.d / 2 + 1,
                        Blocks.LAVA.defaultBlockState(), Blocks.BLACKSTONE);
                in.prop(0, 0, Blocks.BASALT.defaultBlockState());
                in.prop(in.w - 1, in.d - 1, Blocks.BASALT.defaultBlockState());
                in.prop(in.w - 1, 0, Blocks.MAGMA_BLOCK.defaultBlockState());
            }
            case "sniffer" -> {
                in.ground(Blocks.MOSS_BLOCK, Blocks.ROOTED_DIRT, 5);
                in.plants(5, Blocks.SHORT_GRASS, Blocks.TORCHFLOWER, Blocks.SHORT_GRASS);
                in.prop(0, 0, Blocks.AZALEA.defaultBlockState());
                in.prop(in.w - 1, in.d - 1, Blocks.FLOWERING_AZALEA.defaultBlockState());
            }
            case "armadillo" -> {
                in.ground(Blocks.RED_SAND, Blocks.COARSE_DIRT, 3);
                in.plants(6, Blocks.DEAD_BUSH);
                in.prop(0, 0, Blocks.RED_SANDSTONE.defaultBlockState());
                in.prop(in.w - 1, in.d - 1, Blocks.RED_SANDSTONE.defaultBlockState());
            }
            case "polar_bear" -> {
                in.ground(Blocks.SNOW_BLOCK, Blocks.PACKED_ICE, 5);
                in.prop(0, 0, Blocks.PACKED_ICE.defaultBlockState());
                in.prop(in.w - 1, in.d - 1, Blocks.BLUE_ICE.defaultBlockState());
                in.prop(0, in.d - 1, Blocks.SNOW_BLOCK.defaultBlockState());
            }
            default -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.COARSE_DIRT, 8);
                in.plants(4, Blocks.SHORT_GRASS);
            }
        }
    }

    private void aquarium(int x0, int z0, int w, int d) {
        // Spot cells use the same local frame as dx and dz below, walls included.
        int[][] spots = spotCells(w, d);

        for (int dx = 0; dx < w; dx++) {
            for (int dz = 0; dz < d; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                boolean edgeX = dx == 0 || dx == w - 1;
                boolean edgeZ = dz == 0 || dz == d - 1;

                if (edgeX || edgeZ) {
                    set(x, y, z, ORANGE.defaultBlockState());
                    // Pillars stand at the corners and every six blocks along each wall; for each
                    // wall cell, layer 1 and the pillars are panel, glass fills the rest up to
                    // layer 5, and an orange cap goes at layer 6.
                    boolean pillar = (edgeX && edgeZ)
                            || (edgeZ && dx % 6 == 0) || (edgeX && dz % 6 == 0);
                    for (int h = 1; h <= 5; h++) {
                        BlockState wall = pillar || h == 1
                                ? PANEL.defaultBlockState() // plinth and pillars
                                : Blocks.GLASS.defaultBlockState();
                        set(x, y + h, z, wall);
                    }
                    set(x, y + 6, z, ORANGE.defaultBlockState());
                    continue;
                }

                // hash is non-negative, so roll is between 0 and 99: 0 to 15 gives gravel (about
                // 16%), 16 to 19 gives prismarine, and the rest sand. A sea lantern replaces the
                // bed whenever both dx % 6 and dz % 6 are 3.
                int roll = hash(x, z) % 100;
                BlockState bed = Blocks.SAND.defaultBlockState();
                if (dx % 6 == 3 && dz % 6 == 3) {
                    bed = Blocks.SEA_LANTERN.defaultBlockState();
                } else if (roll < 16) {
                    bed = Blocks.GRAVEL.defaultBlockState();
                } else if (roll < 20) {
                    bed = Blocks.PRISMARINE.defaultBlockState();
                }

                set(x, y - 1, z, GRAY.defaultBlockState());
                set(x, y, z, bed);
                for (int h = 1; h <= 4; h++) {
                    set(x, y + h, z, Blocks.WATER.defaultBlockState());
                }

                // The water fills layers 1 to 4, layer 5 stays empty from the earlier clearing,
                // and the roof on layer 6 has panel struts every six blocks with glass between
                // them.
                boolean roofStrut = dx % 6 == 0 || dz % 6 == 0;
                set(x, y + 6, z, roofStrut ? PANEL.defaultBlockState() : Blocks.GLASS.defaultBlockState());

                // Cells with a lantern bed, and every cell within one block of a spot, get no
                // decoration.
                if (bed.is(Blocks.SEA_LANTERN) || nearSpot(spots, dx, dz)) {
                    continue;
                }
                // Swapping the arguments makes the decor pick a different value from the bed roll
                // for the same cell.
                int pick = hash(z, x) % 100;
                if (pick < 5) {
                    Block coral = CORAL[hash(x * 3, z) % CORAL.length];
                    set(x, y + 1, z, coral.defaultBlockState());
                    if (pick < 2) {
                        set(x, y + 2, z, CORAL[hash(z * 5, x) % CORAL.length].defaultBlockState());
                    }
                } else if (pick < 15) {
                    set(x, y + 1, z, Blocks.SEAGRASS.defaultBlockState());
                } else if (pick < 19) {
                    // Pickle counts run from 1 to 4, and the pickles are placed waterlogged to sit
                    // in the tank's water.
                    int pickles = 1 + hash(x, z * 7) % 4;
                    set(x, y + 1, z, Blocks.SEA_PICKLE.defaultBlockState()
                            .setValue(SeaPickleBlock.PICKLES, pickles)
                            .setValue(SeaPickleBlock.WATERLOGGED, true));
                } else if (pick < 24) {
                    // Kelp is 2 or 3 tall: plant segments fill layers 1 to height - 1 and the kelp
                    // tip caps it, so it stays inside the four water layers.
                    int height = 2 + hash(x * 11, z) % 2;
                    for (int h = 1; h < height; h++) {
                        set(x, y + h, z, Blocks.KELP_PLANT.defaultBlockState());
                    }
                    set(x, y + height, z, Blocks.KELP.defaultBlockState());
                }
            }
        }
    }

    /** The flying pens: a glass dome over a round floor. */
    private void dome(String kind, int x0, int z0, int size) {
        // For example, size 15 gives r = 7, an outer radius of 7.45 and an inner one of 6.3, so
        // the shell is about one block thick.
        int r = size / 2;
        double radius = r + 0.45;
        double inner = radius - 1.15;

        int crown = 0;
        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) {
                int ox = dx - r;
                int oz = dz - r;
                double flat = Math.sqrt(ox * ox + oz * oz);
                if (flat > radius) {
                    continue;
                }
                Block floor = flat >= inner ? ORANGE : Blocks.GRASS_BLOCK;
                set(x0 + dx, y, z0 + dz, floor.defaultBlockState());

                // Each layer is measured at its centre (h - 0.5), and only blocks whose distance
                // falls between inner and radius become shell; for r = 7, the centre column is
                // shell only at h = 7.
                for (int h = 1; h <= r + 1; h++) {
                    double oy = h - 0.5;
                    double dist = Math.sqrt(ox * ox + oy * oy + oz * oz);
                    if (dist > radius || dist < inner) {
                        continue;
                    }
                    Block shell = Blocks.GLASS;
                    // The bottom ring is panel, cells on the two centre lines become iron ribs,
                    // and the rest is glass.
                    if (h == 1) {
                        shell = PANEL;
                    } else if (ox == 0 || oz == 0) {
                        shell = Blocks.IRON_BLOCK;      // rib the panes
                    }
                    set(x0 + dx, y + h, z0 + dz, shell.defaultBlockState());
                    if (ox == 0 && oz == 0) {
                        crown = Math.max(crown, h);
                    }
                }
            }
        }
        // The sea lantern replaces the top shell block of the centre column.
        if (crown > 0) {
            set(x0 + r, y + crown, z0 + r, Blocks.SEA_LANTERN.defaultBlockState());
        }

        // The furnished floor stops three blocks short of the shell.
        int reach = r - 3;
        // The furnished floor is a square of side 2 * reach + 1 around the centre; for r = 7 that
        // is 9x9, starting at x0 + 3. A size below 6 gives a negative reach, and therefore a
        // negative array size in Interior.
        Interior in = new Interior(x0 + r - reach, z0 + r - reach, reach * 2 + 1, reach * 2 + 1);
        // a and b lie one block inside opposite edges of the furnished floor, so the props stay
        // clear of the dome's curve.
        int a = 1;
        int b = in.w - 2;
        switch (kind) {
            case "chicken" -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.COARSE_DIRT, 4);
                in.plants(4, Blocks.SHORT_GRASS);
                in.prop(a, a, Blocks.HAY_BLOCK.defaultBlockState());
                in.prop(b, b, Blocks.HAY_BLOCK.defaultBlockState());
            }
            case "parrot" -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.MOSS_BLOCK, 3);
                in.plants(4, Blocks.FERN, Blocks.SHORT_GRASS);
                in.perch(a, b);
                in.perch(b, a);
            }
            case "bee" -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.GRASS_BLOCK, 0);
                in.plants(2, FLOWERS);
                in.prop(a, b, Blocks.BEEHIVE.defaultBlockState());
                in.prop(b, a, Blocks.BEEHIVE.defaultBlockState());
            }
            default -> {
                in.ground(Blocks.GRASS_BLOCK, Blocks.MOSS_BLOCK, 5);
                in.plants(4, Blocks.SHORT_GRASS, Blocks.SHORT_GRASS, Blocks.DANDELION, Blocks.POPPY);
                in.prop(a, a, Blocks.AZALEA.defaultBlockState());
            }
        }
    }

    // HELPERS

    /** Nine spots laid on a 3x3 grid inside a margin. */
    private static int[][] spotCells(int w, int d) {
        // For example, a 20x20 box gives margin 4 and span 5.5, so the spots fall on columns and
        // rows 4, 9 and 15; a narrow box gives span 0, and all nine spots collapse onto (margin,
        // margin).
        int margin = Math.max(2, Math.min(w, d) / 5);
        double spanX = Math.max(0, w - 2 * margin - 1) / 2.0;
        double spanZ = Math.max(0, d - 2 * margin - 1) / 2.0;
        int[][] cells = new int[9][2];
        for (int cell = 0; cell < 9; cell++) {
            cells[cell][0] = (int) Math.floor(margin + (cell % 3) * spanX);
            cells[cell][1] = (int) Math.floor(margin + (cell / 3) * spanZ);
        }
        return cells;
    }

    /** True on the spot cells and their immediate surroundings. */
    private static boolean nearSpot(int[][] spots, int dx, int dz) {
        for (int[] spot : spots) {
            // Chebyshev distance of at most 1, meaning the 3x3 block around each spot.
            if (Math.abs(spot[0] - dx) <= 1 && Math.abs(spot[1] - dz) <= 1) {
                return true;
            }
        }
        return false;
    }

    /** Persistent so they never decay. */
    private static BlockState leaves(Block block) {
        return block.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
    }

    /**
     * A deterministic mix of the two coordinates; the final mask keeps the result non-negative, so
     * callers can use % n directly as an index or a percentage.
     */
    private static int hash(int x, int z) {
        int h = x * 73856093 ^ z * 19349663;
        h ^= h >>> 13;
        h *= 1540483477;
        h ^= h >>> 15;
        return h & 0x7fffffff;
    }

    private void bars(int x, int y, int z) {
        set(x, y, z, Blocks.IRON_BARS.defaultBlockState());
        // Recorded so the bars connect to their neighbours once run() has placed everything.
        reshape.add(new BlockPos(x, y, z));
    }

    /**
     * Inclusive of both ends.
     */
    private void column(int x, int z, int y0, int y1) {
        for (int py = y0; py <= y1; py++) {
            set(x, py, z, ORANGE_CONCRETE.defaultBlockState());
        }
    }

    /**
     * Every placement in this class goes through here with the same update flags.
     */
    private void set(int x, int y, int z, BlockState state) {
        level.setBlock(new BlockPos(x, y, z), state, FLAGS);
    }

    /** A pen's inner floor: ground plus point-anchored props. */
    private final class Interior {
        final int x0;
        final int z0;
        final int w;
        final int d;
        /**
         * Records the block last laid on each floor cell, so plants() can tell base ground from
         * patches, mud, pools and speckles.
         */
        private final Block[][] ground;
        /**
         * Grass until ground() sets it; plants() compares against it.
         */
        private Block base = Blocks.GRASS_BLOCK;

        Interior(int x0, int z0, int w, int d) {
            this.x0 = x0;
            this.z0 = z0;
            this.w = w;
            this.d = d;
            this.ground = new Block[w][d];
        }

        /** Paints the floor, patching roughly one cell in {@code every} (0 = none). */
        void ground(Block base, Block patch, int every) {
            this.base = base;
            for (int dx = 0; dx < w; dx++) {
                for (int dz = 0; dz < d; dz++) {
                    // every > 0 is checked first, so 0 means no patches and skips the modulo by
                    // zero.
                    Block block = every > 0 && hash(x0 + dx, z0 + dz) % every == 0 ? patch : base;
                    floor(dx, dz, block.defaultBlockState());
                }
            }
        }

        /** Scatters an extra floor block over any cell. */
        void speckle(Block block, int every) {
            for (int dx = 0; dx < w; dx++) {
                for (int dz = 0; dz < d; dz++) {
                    // every must be positive; this runs after ground(), so speckled cells stop
                    // counting as base ground for any later plants().
                    if (hash(z0 + dz, x0 + dx * 3) % every == 0) {
                        floor(dx, dz, block.defaultBlockState());
                    }
                }
            }
        }

        void floor(int dx, int dz, BlockState state) {
            // The map records the block even for fluids, which is how pool cells are kept free of
            // plants.
            ground[dx][dz] = state.getBlock();
            if (state.getFluidState().isEmpty()) { // fluids keep the bed below them
                set(x0 + dx, y - 1, z0 + dz, GRAY.defaultBlockState());
            }
            set(x0 + dx, y, z0 + dz, state);
        }

        /** Plants on a fraction of the cells still showing the base ground. */
        void plants(int every, Block... kinds) {
            for (int dx = 0; dx < w; dx++) {
                for (int dz = 0; dz < d; dz++) {
                    // Only cells still showing the base ground are planted, and then roughly one
                    // in every of them.
                    if (ground[dx][dz] != base || hash(x0 + dx * 5, z0 + dz) % every != 0) {
                        continue;
                    }
                    // Repeated entries weight the choice; with {SHORT_GRASS, SHORT_GRASS,
                    // DANDELION, POPPY}, about half the plants are short grass.
                    Block plant = kinds[hash(x0 + dx, z0 + dz * 13) % kinds.length];
                    set(x0 + dx, y + 1, z0 + dz, plant.defaultBlockState());
                }
            }
        }

        void prop(int dx, int dz, BlockState state) {
            set(x0 + dx, y + 1, z0 + dz, state);
        }

        /**
         * Bounds are inclusive; the bed is laid first, and floor() then leaves it in place because
         * the fluid state is not empty.
         */
        void pool(int dx0, int dz0, int dx1, int dz1, BlockState fluid, Block bed) {
            for (int dx = dx0; dx <= dx1; dx++) {
                for (int dz = dz0; dz <= dz1; dz++) {
                    set(x0 + dx, y - 1, z0 + dz, bed.defaultBlockState());
                    floor(dx, dz, fluid);
                }
            }
        }

        void bamboo(int dx, int dz, int height) {
            for (int h = 1; h <= height; h++) {
                // The top segment carries large leaves, the one below it small leaves, and the
                // lower ones none.
                BambooLeaves leaf = h == height ? BambooLeaves.LARGE
                        : h == height - 1 ? BambooLeaves.SMALL : BambooLeaves.NONE;
                set(x0 + dx, y + h, z0 + dz, Blocks.BAMBOO.defaultBlockState()
                        .setValue(BambooStalkBlock.AGE, 1)
                        .setValue(BambooStalkBlock.LEAVES, leaf)
                        .setValue(BambooStalkBlock.STAGE, 1));
            }
        }

        /** A bare-trunk roost with a thin canopy. */
        void perch(int dx, int dz) {
            // Two logs with a plus-shaped layer of persistent leaves at layer 3; the arms reach
            // one block to each side, so perches sit at least one block inside the interior.
            int x = x0 + dx;
            int z = z0 + dz;
            set(x, y + 1, z, Blocks.JUNGLE_LOG.defaultBlockState());
            set(x, y + 2, z, Blocks.JUNGLE_LOG.defaultBlockState());
            BlockState leaf = leaves(Blocks.JUNGLE_LEAVES);
            set(x, y + 3, z, leaf);
            set(x + 1, y + 3, z, leaf);
            set(x - 1, y + 3, z, leaf);
            set(x, y + 3, z + 1, leaf);
            set(x, y + 3, z - 1, leaf);
        }
    }
}

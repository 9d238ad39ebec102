package dev.fulton.motherbase.base;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.extract.Wormhole;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.TagValueInput;

// The Mother Base Structure Yard. Structures Fulton brings home are pasted here,
// each on its own pad, in a row reached by a walkway pier.
// Each keeps its footprint and name so a player can find it again.
public final class StructureYard {
    /**
     * Same as 2 | 16: send to clients and skip neighbour shape updates.
     */
    private static final int FLAGS = 18;
    private static final int Y_BASE = 135;    // ground floor of the yard

    // Structures are centred on x=152; the walkway spans WALK_X0..WALK_X1.
    private static final int ANCHOR_X = 152;
    /**
     * The walkway is nine blocks wide, x 148 to 156.
     */
    static final int WALK_X0 = ANCHOR_X - 4;
    static final int WALK_X1 = ANCHOR_X + 4;
    private static final int PLATFORM_Z = 168;  // where the walkway begins

    private static final Block GRAY = Blocks.CONCRETE.gray();
    private static final Block ORANGE = Blocks.CONCRETE.orange();

    private StructureYard() {}

    // adds a structure piece entry to the Structure Yard
    public static boolean paste(
            MinecraftServer server,
            UUID owner,
            List<Wormhole.Piece> pieces,
            int minX,
            int minY,
            int minZ,
            int maxX,
            int maxZ,
            String keepName) {

        // The Mother Base level
        ServerLevel home = MotherBase.level(server);
        // Nothing is recorded or placed for an empty piece list or without the Mother Base level.
        if (home == null || pieces.isEmpty()) {
            return false;
        }

        // Bounds are inclusive: minX 10 and maxX 14 give sizeX 5.
        int sizeX = maxX - minX + 1;
        int sizeZ = maxZ - minZ + 1;
        int sizeY = 1;
        for (Wormhole.Piece piece : pieces) {
            // Height comes from the highest piece above minY and is at least 1.
            sizeY = Math.max(sizeY, piece.y() - minY + 1);
        }

        // Retrieve the yard's stored nextZ
        YardData data = home.getDataStorage().computeIfAbsent(YardData.TYPE);
        // Centres the footprint on ANCHOR_X: sizeX 5 gives originX 150, covering 150 to 154.
        int originX = ANCHOR_X - sizeX / 2;
        int originZ = data.nextZ;      // declaring the origin of our structure for the given sizes
        int originY = Y_BASE;

        // Move along the row until the spot to hold the structure is clear
        while (overlaps(data.structures, originX, originZ, sizeX, sizeZ)) {
            originZ += sizeZ + 6;
        }
        // The 6-block gap leaves four clear blocks between the one-block rims of neighbouring
        // pads.
        data.nextZ = originZ + sizeZ + 6;

        // If there isn't a keepName, generate a default Structure name
        String name = (keepName != null && !keepName.isEmpty())
                ? keepName
                : "Structure " + data.nextName++;

        Kept placed = new Kept(UUID.randomUUID(), owner, name, pieces.size(), sizeX, sizeY, sizeZ, originX, originY, originZ);
        // The record must be in the list before settle, so the pier skips the new pad and clearing
        // can tell this structure from others.
        data.structures.add(placed);
        data.setDirty();

        // Adds the wormhole pieces to the Structure Yard
        settle(home, data, placed, pieces, minX, minY, minZ, originX, originY, originZ, sizeX, sizeZ);
        return true;
    }

    // Puts a structure back at a given home position in the yard
    public static boolean restore(
            MinecraftServer server,
            UUID owner,
            List<Wormhole.Piece> pieces,
            int minX,
            int minY,
            int minZ,
            int maxX,
            int maxZ,
            String keepName,
            int homeX,
            int homeY,
            int homeZ) {

        ServerLevel home = MotherBase.level(server);
        if (home == null || pieces.isEmpty()) {
            return false;
        }

        int sizeX = maxX - minX + 1;
        int sizeZ = maxZ - minZ + 1;
        int sizeY = 1;
        for (Wormhole.Piece piece : pieces) {
            sizeY = Math.max(sizeY, piece.y() - minY + 1);
        }

        YardData data = home.getDataStorage().computeIfAbsent(YardData.TYPE);
        // A restore never searches for another spot; an occupied home position fails with nothing
        // placed.
        if (overlaps(data.structures, homeX, homeZ, sizeX, sizeZ)) {
            return false;
        }

        String name = (keepName != null && !keepName.isEmpty()) ? keepName : "Structure " + data.nextName++;

        Kept placed = new Kept(UUID.randomUUID(), owner, name, pieces.size(), sizeX, sizeY, sizeZ, homeX, homeY, homeZ);
        data.structures.add(placed);
        // nextZ only moves forward, so later pastes start past the restored structure.
        int after = homeZ + sizeZ + 6;
        if (data.nextZ < after) {
            data.nextZ = after;
        }
        data.setDirty();

        // Place the pieces at the home position
        settle(home, data, placed, pieces, minX, minY, minZ, homeX, homeY, homeZ, sizeX, sizeZ);
        return true;
    }

    // Lays the pad, clears the space above it and places the pieces
    private static void settle(
            ServerLevel home,
            YardData data,
            Kept placed,
            List<Wormhole.Piece> pieces,
            int minX,
            int minY,
            int minZ,
            int originX,
            int originY,
            int originZ,
            int sizeX,
            int sizeZ) {

        // The pad sits one block below the structure's lowest layer
        int yPad = originY - 1;

        // Extend the walkway pier up to this pad
        pier(home, originZ, data.structures);

        // Lay the pad with an orange rim and clear up to 24 blocks above it,
        // sparing blocks inside other kept structures.
        for (int x = originX - 1; x <= originX + sizeX; x++) {
            // The pad spans the footprint plus a one-block rim on every side.
            for (int z = originZ - 1; z <= originZ + sizeZ; z++) {
                boolean rim = x == originX - 1 || x == originX + sizeX
                        || z == originZ - 1 || z == originZ + sizeZ;
                set(home, x, yPad, z, (rim ? ORANGE : GRAY).defaultBlockState());
                // Always clears 25 layers, originY to originY + 24, whatever the structure's
                // height.
                int top = originY + 24;
                for (int y = originY; y <= top; y++) {
                    if (!insideAnother(data.structures, placed, x, y, z)) {
                        BlockPos pos = new BlockPos(x, y, z);
                        // Air is left alone, so only occupied positions are rewritten.
                        if (!home.getBlockState(pos).isAir()) {
                            home.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
                        }
                    }
                }
            }
        }

        // Support columns under the four corners.
        support(home, originX, originZ, yPad);
        // Corner columns fill the ten blocks below the pad level.
        support(home, originX + sizeX - 1, originZ, yPad);
        support(home, originX, originZ + sizeZ - 1, yPad);
        support(home, originX + sizeX - 1, originZ + sizeZ - 1, yPad);

        // Finally, place the wormhole pieces and load their block entities
        for (Wormhole.Piece piece : pieces) {
            // Pieces keep their offset from the min corner of the source bounds.
            int x = originX + (piece.x() - minX);
            int y = originY + (piece.y() - minY);
            int z = originZ + (piece.z() - minZ);
            BlockPos dest = new BlockPos(x, y, z);

            // Load the chunk before placing
            home.getChunk(x >> 4, z >> 4);
            home.setBlock(dest, piece.state(), FLAGS);

            if (piece.tag() != null) {
                // Copies the tag so the piece's own tag stays unchanged, then points x, y and z at
                // the destination so the block entity matches its new position.
                CompoundTag tag = piece.tag().copy();
                tag.putInt("x", x); tag.putInt("y", y); tag.putInt("z", z);
                BlockEntity loaded = BlockEntity.loadStatic(dest, piece.state(), tag, home.registryAccess());
                // When loadStatic gives null, the block stays without a block entity.
                if (loaded != null) {
                    home.setBlockEntity(loaded);

                    // Load the saved contents into the placed block entity.
                    try {
                        // A failure here is logged and the placed block is kept.
                        loaded.loadWithComponents(TagValueInput.create(
                                new ProblemReporter.Collector(), home.registryAccess(), tag));
                    } catch (RuntimeException exception) {
                        FultonMod.LOG.warn("Could not restore a block in the extracted structure", exception);
                    }
                }
            }
        }
    }

    // Builds the walkway from the platform up to originZ, with a support
    // every 8 blocks, leaving pads untouched.
    private static void pier(ServerLevel level, int originZ, List<Kept> structures) {
        // Each call rebuilds the whole walkway from the platform to originZ, skipping any cell on
        // a pad or its rim.
        for (int x = WALK_X0; x <= WALK_X1; x++) {
            if (!onPad(structures, x, PLATFORM_Z)) {
                set(level, x, 135, PLATFORM_Z, Blocks.AIR.defaultBlockState());
            }
            for (int z = PLATFORM_Z + 1; z < originZ; z++) {
                if (onPad(structures, x, z)) {
                    continue;
                }
                set(level, x, 134, z, GRAY.defaultBlockState());
                set(level, x, 135, z, Blocks.AIR.defaultBlockState());
                set(level, x, 136, z, Blocks.AIR.defaultBlockState());
                // Supports at every 8th row from the platform: z 176, 184 and so on.
                if ((z - PLATFORM_Z) % 8 == 0) {
                    support(level, x, z, 134);
                }
            }
        }
    }

    /**
     * True for cells of a footprint or its one-block rim.
     */
    private static boolean onPad(List<Kept> structures, int x, int z) {
        for (Kept kept : structures) {
            if (x >= kept.x - 1 && x <= kept.x + kept.width
                    && z >= kept.z - 1 && z <= kept.z + kept.depth) {
                return true;
            }
        }
        return false;
    }

    // Whether a footprint with its one-block rim touches any kept footprint
    // with its rim.
    private static boolean overlaps(List<Kept> structures, int originX, int originZ, int sizeX, int sizeZ) {
        int x0 = originX - 1;
        int z0 = originZ - 1;
        int x1 = originX + sizeX;
        int z1 = originZ + sizeZ;
        for (Kept kept : structures) {
            int kx1 = kept.x + kept.width;
            int kz1 = kept.z + kept.depth;
            // Inclusive test on rim-expanded boxes, so rims that only touch still count: a kept x
            // of 150 with width 5 reserves 149 to 155.
            if (x0 <= kx1 && x1 >= kept.x - 1 && z0 <= kz1 && z1 >= kept.z - 1) {
                return true;
            }
        }
        return false;
    }

    // Whether a position lies inside another kept structure's volume.
    private static boolean insideAnother(List<Kept> structures, Kept placed, int x, int y, int z) {
        for (Kept kept : structures) {
            if (kept == placed) {
                continue;
            }
            // Half-open volume test; the rim and pad layer are not part of it.
            if (y >= kept.y && y < kept.y + kept.height
                    && x >= kept.x && x < kept.x + kept.width
                    && z >= kept.z && z < kept.z + kept.depth) {
                return true;
            }
        }
        return false;
    }

    // Fills air and water in the ten blocks below top with concrete.
    private static void support(ServerLevel level, int x, int z, int top) {
        // Covers top - 10 to top - 1; top itself is never changed, and only air or water is
        // replaced, so existing terrain stays.
        for (int y = top - 10; y < top; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || state.is(Blocks.WATER)) {
                set(level, x, y, z, GRAY.defaultBlockState());
            }
        }
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        // Loads the chunk before setting the block.
        level.getChunk(x >> 4, z >> 4);
        level.setBlock(new BlockPos(x, y, z), state, FLAGS);
    }

    // A kept structure as a sampled block dump, relative to its bounding box:
    // "ix,iy,iz,blockId;...". The step grows until about 800 cells remain
    // (at most 64), and the output stops after 60000 characters.
    public static String preview(MinecraftServer server, Kept kept) {
        ServerLevel home = MotherBase.level(server);
        // An empty string also stands for a missing level or a zero-sized box.
        if (home == null || kept.width <= 0 || kept.height <= 0 || kept.depth <= 0) {
            return "";
        }
        int step = 1;
        long volume = (long) kept.width * kept.height * kept.depth;
        // Smallest step leaving at most about 800 samples: 20x20x20 is 8000 cells, step 2 leaves
        // 1000, step 3 leaves 296, so step is 3.
        while (volume / ((long) step * step * step) > 800 && step < 64) {
            step++;
        }
        StringBuilder out = new StringBuilder();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // ix, iy and iz count samples, not blocks; multiply by step for the block offset.
        for (int dx = 0, ix = 0; dx < kept.width; dx += step, ix++) {
            for (int dy = 0, iy = 0; dy < kept.height; dy += step, iy++) {
                for (int dz = 0, iz = 0; dz < kept.depth; dz += step, iz++) {
                    pos.set(kept.x + dx, kept.y + dy, kept.z + dz);
                    BlockState state = home.getBlockState(pos);
                    if (!state.isAir()) {
                        if (out.length() > 0) {
                            out.append(';');
                        }
                        out.append(ix).append(',').append(iy).append(',').append(iz)
                                .append(',').append(Block.getId(state));
                        // The check runs after appending, so the output can pass 60000 characters
                        // by one entry.
                        if (out.length() > 60_000) {
                            return out.toString();
                        }
                    }
                }
            }
        }
        return out.toString();
    }

    // Rename a kept structure in place. Returns false if the player doesn't own it
    // or it is missing; Kept is immutable, so the rename replaces the entry.
    public static boolean rename(MinecraftServer server, UUID owner, UUID id, String name) {
        ServerLevel home = MotherBase.level(server);
        // A blank name is rejected like a missing one.
        if (home == null || owner == null || id == null || name == null || name.isEmpty()) {
            return false;
        }
        YardData data = home.getDataStorage().computeIfAbsent(YardData.TYPE);
        for (int i = 0; i < data.structures.size(); i++) {
            Kept kept = data.structures.get(i);
            if (id.equals(kept.id) && kept.owner != null && kept.owner.equals(owner)) {
                // Id, owner, size and position carry over; only the name changes.
                data.structures.set(i, new Kept(kept.id, kept.owner, name, kept.blocks,
                        kept.width, kept.height, kept.depth, kept.x, kept.y, kept.z));
                data.setDirty();
                return true;
            }
        }
        return false;
    }

    // The kept structure entry for id, if the player owns it.
    public static Kept find(MinecraftServer server, UUID owner, UUID id) {
        for (Kept kept : list(server)) {
            // A null owner on the record never matches.
            if (kept.id.equals(id) && kept.owner != null && kept.owner.equals(owner)) {
                return kept;
            }
        }
        return null;
    }

    // Forget a kept structure record. No-op for an unknown id.
    public static void remove(MinecraftServer server, UUID id) {
        ServerLevel home = MotherBase.level(server);
        if (home == null) {
            return;
        }
        YardData data = home.getDataStorage().computeIfAbsent(YardData.TYPE);
        // Only the record is dropped; placed blocks are left in the world.
        if (data.structures.removeIf(kept -> kept.id.equals(id))) {
            data.setDirty();
        }
    }

    // All kept structures, or none without a Mother Base level.
    public static List<Kept> list(MinecraftServer server) {
        ServerLevel home = MotherBase.level(server);
        if (home == null) {
            return List.of();
        }
        // Returns the live stored list; changes made through it need setDirty to be saved.
        return home.getDataStorage().computeIfAbsent(YardData.TYPE).structures;
    }

    /**
     * Fields are final, so any change replaces the whole Kept.
     */
    public static final class Kept {
        public final UUID id;
        public final UUID owner;
        public final String name;
        public final int blocks;     // piece count
        public final int width;      // bounding box size
        public final int height;
        public final int depth;
        // The footprint's origin in the home yard.
        public final int x;
        public final int y;
        public final int z;

        public Kept(UUID id, UUID owner, String name, int blocks, int width, int height, int depth, int x, int y, int z) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.blocks = blocks;
            this.width = width;
            this.height = height;
            this.depth = depth;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        // x, y and z default to zero when missing.
        public static final Codec<Kept> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("id").forGetter(kept -> kept.id.toString()),
                Codec.STRING.fieldOf("owner").forGetter(kept -> kept.owner.toString()),
                Codec.STRING.fieldOf("name").forGetter(kept -> kept.name),
                Codec.INT.fieldOf("blocks").forGetter(kept -> kept.blocks),
                Codec.INT.fieldOf("width").forGetter(kept -> kept.width),
                Codec.INT.fieldOf("height").forGetter(kept -> kept.height),
                Codec.INT.fieldOf("depth").forGetter(kept -> kept.depth),
                Codec.INT.optionalFieldOf("x", 0).forGetter(kept -> kept.x),
                Codec.INT.optionalFieldOf("y", 0).forGetter(kept -> kept.y),
                Codec.INT.optionalFieldOf("z", 0).forGetter(kept -> kept.z))
                .apply(instance, (id, owner, name, blocks, width, height, depth, x, y, z) ->
                        new Kept(UUID.fromString(id), UUID.fromString(owner), name, blocks, width, height, depth, x, y, z)));
    }

    // Per-save yard state.
    public static final class YardData extends SavedData {
        /**
         * The first pad starts 8 blocks past the platform, at z 176.
         */
        private int nextZ = PLATFORM_Z + 8;
        private int nextName = 1;
        public final List<Kept> structures = new ArrayList<>();

        public static final Codec<YardData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.optionalFieldOf("next_z", PLATFORM_Z + 8).forGetter(data -> data.nextZ),
                Codec.INT.optionalFieldOf("next_name", 1).forGetter(data -> data.nextName),
                StructureYard.Kept.CODEC.listOf()
                        .optionalFieldOf("structures", List.of())
                        .forGetter(data -> data.structures))
                .apply(instance, (nextZ, nextName, structures) -> {
                    YardData data = new YardData();
                    data.nextZ = nextZ;
                    data.nextName = nextName;
                    data.structures.addAll(structures);
                    return data;
                }));

        public static final SavedDataType<YardData> TYPE = new SavedDataType<>(
                Identifier.fromNamespaceAndPath("fulton", "yard"),
                YardData::new,
                StructureYard.YardData.CODEC,
                DataFixTypes.SAVED_DATA_COMMAND_STORAGE);
    }
}

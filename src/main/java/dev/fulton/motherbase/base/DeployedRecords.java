/*
 * Keeps one server-wide list of deployed entries in the overworld's saved data, stored under the
 * id fulton:deployed. Callers add entries one at a time, or pull every entry of one owner out with
 * takeAll and hand them back with putBack; every change marks the data dirty so the storage writes
 * it out. Each Entry is either a cargo record with no home or a structure record carrying its home
 * position. Both kinds round-trip through codecs whose optional fields fill in defaults when a
 * save lacks them.
 */
package dev.fulton.motherbase.base;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

// Records of things players have deployed into the world, stored per owner.
public final class DeployedRecords {
    /**
     * Kind tags held in Entry.kind; Entry.structure always uses STRUCTURE, while cargo takes
     * whatever kind its caller passes.
     */
    public static final String STRUCTURE = "structure";

    public static final String BLOCK = "block";

    public static final String ITEM = "item";

    // Sentinel for an entry without a home position.
    public static final int NO_HOME = Integer.MIN_VALUE;

    private DeployedRecords() {}

    // Stored in the overworld's data storage.
    public static Data get(MinecraftServer server) {
        // On first use the storage builds an empty Data through TYPE's constructor, so callers
        // never get null and edit the shared list directly.
        return server.overworld().getDataStorage().computeIfAbsent(Data.TYPE);
    }

    public static void add(MinecraftServer server, Entry entry) {
        Data data = get(server);
        // No duplicate check: adding the same entry twice stores it twice.
        data.entries.add(entry);
        data.setDirty();
    }

    // Hand over (and remove) every entry the player owns.
    public static List<Entry> takeAll(MinecraftServer server, UUID owner) {
        Data data = get(server);
        List<Entry> taken = new ArrayList<>();
        // A single pass both filters and collects, so the returned list keeps the stored order and
        // the remaining entries stay in place.
        data.entries.removeIf(entry -> {
            if (entry.owner.equals(owner)) {
                taken.add(entry);
                return true;
            }
            return false;
        });
        // With nothing removed the data is left clean and an empty list is returned.
        if (!taken.isEmpty()) {
            data.setDirty();
        }
        return taken;
    }

    // Returns previously taken entries to the store.
    public static void putBack(MinecraftServer server, List<Entry> entries) {
        // An empty list returns early without loading or dirtying the storage.
        if (entries.isEmpty()) {
            return;
        }
        Data data = get(server);
        // Returned entries go to the end, so their position relative to other owners' entries may
        // change.
        data.entries.addAll(entries);
        data.setDirty();
    }

    // One deployed record.
    public record Entry(
            String kind,
            UUID owner,
            String dimension,
            String name,
            int x, int y, int z,
            int width, int height, int depth,
            String block,
            String entity,
            // Where a structure stands in Mother Base; NO_HOME for cargo entries.
            int homeX, int homeY, int homeZ) {

        // A cargo entry, without a home position.
        public static Entry cargo(String kind, UUID owner, String dimension, String name,
                int x, int y, int z, int width, int height, int depth,
                String block, String entity) {
            // All three home coordinates are set to NO_HOME, which makes hasHome false.
            return new Entry(kind, owner, dimension, name, x, y, z, width, height, depth, block, entity,
                    NO_HOME, NO_HOME, NO_HOME);
        }

        // A structure entry with its Mother Base home; block and entity stay empty.
        public static Entry structure(UUID owner, String dimension, String name,
                int x, int y, int z, int width, int height, int depth,
                int homeX, int homeY, int homeZ) {
            return new Entry(STRUCTURE, owner, dimension, name, x, y, z, width, height, depth, "", "",
                    homeX, homeY, homeZ);
        }

        public boolean hasHome() {
            // Only homeX is tested; both factories always set the three home values together.
            return homeX != NO_HOME;
        }

        /**
         * The owner is stored as UUID text and parsed back with UUID.fromString. Kind, owner,
         * dimension and x, y, z are required, while the rest fall back to defaults: an empty name,
         * block and entity, a size of 1, and NO_HOME for the home. An entry saved without home
         * fields therefore decodes as homeless.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("kind").forGetter(Entry::kind),
                Codec.STRING.fieldOf("owner").forGetter(entry -> entry.owner.toString()),
                Codec.STRING.fieldOf("dimension").forGetter(Entry::dimension),
                Codec.STRING.optionalFieldOf("name", "").forGetter(Entry::name),
                Codec.INT.fieldOf("x").forGetter(Entry::x),
                Codec.INT.fieldOf("y").forGetter(Entry::y),
                Codec.INT.fieldOf("z").forGetter(Entry::z),
                Codec.INT.optionalFieldOf("width", 1).forGetter(Entry::width),
                Codec.INT.optionalFieldOf("height", 1).forGetter(Entry::height),
                Codec.INT.optionalFieldOf("depth", 1).forGetter(Entry::depth),
                Codec.STRING.optionalFieldOf("block", "").forGetter(Entry::block),
                Codec.STRING.optionalFieldOf("entity", "").forGetter(Entry::entity),
                Codec.INT.optionalFieldOf("home_x", NO_HOME).forGetter(Entry::homeX),
                Codec.INT.optionalFieldOf("home_y", NO_HOME).forGetter(Entry::homeY),
                Codec.INT.optionalFieldOf("home_z", NO_HOME).forGetter(Entry::homeZ))
                .apply(instance, (kind, owner, dimension, name, x, y, z, width, height, depth,
                        block, entity, homeX, homeY, homeZ) ->
                        new Entry(kind, UUID.fromString(owner), dimension, name, x, y, z,
                                width, height, depth, block, entity, homeX, homeY, homeZ)));
    }

    public static final class Data extends SavedData {
        /**
         * This public, mutable list is what every static helper above edits.
         */
        public final List<Entry> entries = new ArrayList<>();

        /**
         * A save without an "entries" field decodes to an empty Data.
         */
        public static final Codec<Data> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                DeployedRecords.Entry.CODEC.listOf()
                        .optionalFieldOf("entries", List.of())
                        .forGetter(data -> data.entries))
                .apply(instance, entries -> {
                    Data data = new Data();
                    data.entries.addAll(entries);
                    return data;
                }));

        public static final SavedDataType<Data> TYPE = new SavedDataType<>(
                Identifier.fromNamespaceAndPath("fulton", "deployed"),
                Data::new,
                CODEC,
                DataFixTypes.SAVED_DATA_COMMAND_STORAGE);
    }
}

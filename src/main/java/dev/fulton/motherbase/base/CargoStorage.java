/*
 * Keeps per-player stashed crates in one saved-data object attached to the overworld. Each crate
 * holds an owner UUID, a display name, a kind string and a data compound. Every operation first
 * fetches the store through get, which creates an empty store on first use. It then scans or edits
 * the store's list and calls setDirty so the change is saved with the world. Find and rename match
 * both crate id and owner, while remove matches the id alone.
 */
package dev.fulton.motherbase.base;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Cargo Storage: per-player stashed crates, saved with the overworld.
 */
public final class CargoStorage {
    private CargoStorage() {
    }

    public static final String BLOCK = "block";
    public static final String ITEM = "item";

    /** One stashed thing, owned by a player. */
    public static final class Crate {
        /**
         * Both UUIDs are written as strings and parsed back with UUID.fromString when the store is
         * loaded.
         */
        public static final Codec<Crate> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("id").forGetter(o -> o.id.toString()),
                Codec.STRING.fieldOf("owner").forGetter(o -> o.owner.toString()),
                Codec.STRING.fieldOf("name").forGetter(o -> o.name),
                Codec.STRING.fieldOf("kind").forGetter(o -> o.kind),
                CompoundTag.CODEC.fieldOf("data").forGetter(o -> o.data))
                .apply(i, (id, owner, name, kind, data) -> new Crate(UUID.fromString(id),
                        UUID.fromString(owner), name, kind, data)));

        public final UUID id;
        public final UUID owner;
        public final String name;
        /** {@link #BLOCK} or {@link #ITEM}. */
        public final String kind;
        public final CompoundTag data;

        public Crate(UUID id, UUID owner, String name, String kind, CompoundTag data) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.kind = kind;
            this.data = data;
        }
    }

    public static final class StorageData extends SavedData {
        /**
         * A missing crates field decodes to an empty list. The decoder builds a fresh store and
         * copies the decoded crates into that store's own ArrayList, so later add, set and
         * removeIf calls act on its mutable list.
         */
        public static final Codec<StorageData> CODEC = RecordCodecBuilder.create(i -> i.group(
                Crate.CODEC.listOf().optionalFieldOf("crates", List.of())
                        .forGetter(o -> o.crates))
                .apply(i, list -> {
                    StorageData data = new StorageData();
                    data.crates.addAll(list);
                    return data;
                }));

        /**
         * Saved under the fulton:storage id. StorageData::new supplies an empty store when nothing
         * has been saved yet.
         */
        public static final SavedDataType<StorageData> TYPE = new SavedDataType<>(
                Identifier.fromNamespaceAndPath("fulton", "storage"),
                StorageData::new,
                CODEC,
                DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

        public final List<Crate> crates = new ArrayList<>();
    }

    public static StorageData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(StorageData.TYPE);
    }

    public static Crate add(MinecraftServer server, UUID owner, String name, String kind,
            CompoundTag data) {
        StorageData store = get(server);
        // Each crate gets a fresh random UUID, which is the id that find, remove and rename later
        // match on.
        Crate crate = new Crate(UUID.randomUUID(), owner, name, kind, data);
        store.crates.add(crate);
        store.setDirty();
        return crate;
    }

    /**
     * Linear scan that returns null when no crate matches both id and owner, including when the id
     * belongs to another player's crate.
     */
    public static Crate find(MinecraftServer server, UUID owner, UUID id) {
        for (Crate crate : get(server).crates) {
            if (crate.id.equals(id) && crate.owner.equals(owner)) {
                return crate;
            }
        }
        return null;
    }

    public static void remove(MinecraftServer server, UUID id) {
        StorageData store = get(server);
        // setDirty runs only when something was actually removed, so an unknown id leaves the
        // store unmarked.
        if (store.crates.removeIf(c -> c.id.equals(id))) {
            store.setDirty();
        }
    }

    /** Renames the owner's crate with the given id; false if there is none. */
    public static boolean rename(MinecraftServer server, UUID owner, UUID id, String name) {
        StorageData store = get(server);
        for (int i = 0; i < store.crates.size(); i++) {
            Crate crate = store.crates.get(i);
            if (crate.id.equals(id) && crate.owner.equals(owner)) {
                // Crate fields are final, so a rename replaces the entry at the same index with a
                // new crate that keeps the id, owner, kind and data.
                store.crates.set(i, new Crate(crate.id, crate.owner, name, crate.kind, crate.data));
                store.setDirty();
                return true;
            }
        }
        return false;
    }

}

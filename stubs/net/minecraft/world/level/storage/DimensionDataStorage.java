// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: loads saved data through its codec and writes the dirty ones back.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOG = LoggerFactory.getLogger(DimensionDataStorage.class);

    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    /** {@code dataFolder} may be null: the data then lives only as long as this object. */
    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            cache.put(type, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type);
        if (cached != null) return (T) cached;
        T loaded = read(type);
        // A missing or unreadable file is not cached, so each later call reads the disk again;
        // Minecraft remembers that the data is absent.
        if (loaded != null) cache.put(type, loaded);
        return loaded;
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type.id());
        if (file == null || !Files.exists(file)) return null;
        try {
            CompoundTag root = readFile(file);
            Tag data = root.getCompoundOrEmpty("data");
            return type.codec().parse(NbtOps.INSTANCE, data)
                    .resultOrPartial(error -> LOG.error("Failed to parse saved data {}: {}", type.id(), error))
                    .orElse(null);
        } catch (Exception exception) {
            LOG.error("Error loading saved data: {}", type.id(), exception);
            return null;
        }
    }

    /** Encodes every dirty entry through its codec and writes it as {"data": ...}. */
    public void saveAndJoin() {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            // Saves run one after another on the calling thread; Minecraft's saveAndJoin writes
            // through background tasks and then waits for them.
            if (entry.getValue().isDirty()) save(entry.getKey(), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) {
        Tag encoded = type.codec().encodeStart(NbtOps.INSTANCE, (T) data)
                .resultOrPartial(error -> LOG.error("Failed to encode saved data {}: {}", type.id(), error))
                .orElse(null);
        if (encoded == null) return;
        CompoundTag root = new CompoundTag();
        // The root holds only data; Minecraft also stores a DataVersion there and, on reading,
        // upgrades old files through the data fixer named by dataFixType, which this stub never
        // uses.
        root.put("data", encoded);
        Path file = file(type.id());
        if (file != null) {
            try {
                Files.createDirectories(file.getParent());
                writeFile(root, file);
            } catch (IOException exception) {
                LOG.error("Could not save data {}", type.id(), exception);
                return;
            }
        }
        data.setDirty(false);
    }

    private Path file(Identifier id) {
        return dataFolder == null ? null : dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat");
    }

    // ---- binary tag files (gzip, big-endian, the game's layout) ----

    public static void writeFile(CompoundTag tag, Path file) throws IOException {
        try (OutputStream raw = Files.newOutputStream(file);
             DataOutputStream out = new DataOutputStream(new GZIPOutputStream(raw))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(tag, out);
        }
    }

    public static CompoundTag readFile(Path file) throws IOException {
        try (InputStream raw = Files.newInputStream(file);
             DataInputStream in = new DataInputStream(new GZIPInputStream(raw))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in);
        }
    }

    private static void writePayload(Tag tag, DataOutputStream out) throws IOException {
        switch (tag) {
            case ByteTag t -> out.writeByte(t.value());
            case ShortTag t -> out.writeShort(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case FloatTag t -> out.writeFloat(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case ByteArrayTag t -> {
                out.writeInt(t.getAsArray().length);
                out.write(t.getAsArray());
            }
            case IntArrayTag t -> {
                out.writeInt(t.getAsArray().length);
                for (int v : t.getAsArray()) out.writeInt(v);
            }
            case LongArrayTag t -> {
                out.writeInt(t.getAsArray().length);
                for (long v : t.getAsArray()) out.writeLong(v);
            }
            case ListTag t -> {
                out.writeByte(t.isEmpty() ? Tag.TAG_END : t.get(0).getId());
                out.writeInt(t.size());
                for (Tag element : t) writePayload(element, out);
            }
            case CompoundTag t -> {
                for (String key : t.keySet()) {
                    Tag child = t.get(key);
                    out.writeByte(child.getId());
                    out.writeUTF(key);
                    writePayload(child, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Cannot write tag " + tag);
        }
    }

    /**
     * No size or nesting limit is applied; Minecraft's reader counts bytes and depth and rejects
     * input past its limits.
     */
    private static Tag readPayload(byte id, DataInputStream in) throws IOException {
        return switch (id) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                yield new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                yield new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readLong();
                yield new LongArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                byte type = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(type, in));
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte type = in.readByte(); type != Tag.TAG_END; type = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(type, in));
                }
                yield compound;
            }
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}

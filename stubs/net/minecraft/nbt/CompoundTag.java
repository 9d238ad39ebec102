// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: named tags in a map.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(new Codec.Encoder<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input));
        }
    }, new Codec.Decoder<>() {
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag c ? DataResult.success(c)
                    : DataResult.error(() -> "Not a compound tag: " + tag);
        }
    });

    /**
     * Keys keep insertion order here; Minecraft's compound uses a HashMap, so its key order is not
     * insertion order.
     */
    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public byte getId() {
        return TAG_COMPOUND;
    }

    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public CompoundTag merge(CompoundTag other) {
        for (String key : other.tags.keySet()) {
            Tag value = other.tags.get(key);
            if (value instanceof CompoundTag c && tags.get(key) instanceof CompoundTag mine) {
                mine.merge(c);
            } else {
                tags.put(key, value.copy());
            }
        }
        return this;
    }

    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
    public void putFloat(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }
    public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }
    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }
    public void putBoolean(String key, boolean value) { tags.put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }

    private Optional<Number> number(String key) {
        Tag tag = tags.get(key);
        return tag == null ? Optional.empty() : tag.asNumber();
    }

    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }
    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }
    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.byteValue() != 0); }

    public Optional<String> getString(String key) {
        Tag tag = tags.get(key);
        return tag == null ? Optional.empty() : tag.asString();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? Optional.of(t.getAsArray()) : Optional.empty();
    }

    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }
    public float getFloatOr(String key, float fallback) { return getFloat(key).orElse(fallback); }
    public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }
    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    public int hashCode() {
        return tags.hashCode();
    }

    /**
     * Keys print in insertion order and are never quoted; Minecraft's printer sorts the keys and
     * quotes any key that is not a plain name.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}

// Stand-in for Minecraft's net.minecraft.nbt.NbtOps: lets codecs build and read tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    public Tag empty() { return EndTag.INSTANCE; }
    public Tag createByte(byte value) { return ByteTag.valueOf(value); }
    public Tag createShort(short value) { return ShortTag.valueOf(value); }
    public Tag createInt(int value) { return IntTag.valueOf(value); }
    public Tag createLong(long value) { return LongTag.valueOf(value); }
    public Tag createFloat(float value) { return FloatTag.valueOf(value); }
    public Tag createDouble(double value) { return DoubleTag.valueOf(value); }
    public Tag createBoolean(boolean value) { return ByteTag.valueOf((byte) (value ? 1 : 0)); }
    public Tag createString(String value) { return StringTag.valueOf(value); }

    /**
     * Always builds a ListTag; Minecraft's NbtOps turns a list made only of byte, int or long tags
     * into a ByteArrayTag, IntArrayTag or LongArrayTag.
     */
    public Tag createList(Stream<Tag> values) {
        return new ListTag(new ArrayList<>(values.toList()));
    }

    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    public DataResult<String> getStringValue(Tag input) {
        return input.asString().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
    }

    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) return DataResult.success(new ArrayList<>(list).stream());
        if (input instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.getAsArray()).mapToObj(IntTag::valueOf));
        if (input instanceof LongArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (long l : a.getAsArray()) out.add(LongTag.valueOf(l));
            return DataResult.success(out.stream());
        }
        if (input instanceof ByteArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (byte b : a.getAsArray()) out.add(ByteTag.valueOf(b));
            return DataResult.success(out.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String key : compound.keySet()) out.put(key, compound.get(key));
        return DataResult.success(out);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        if (out instanceof NbtOps || out instanceof net.minecraft.resources.RegistryOps<U> r && r.delegate() instanceof NbtOps)
            return (U) input.copy();
        if (input instanceof EndTag) return out.empty();
        return DynamicOps.super.convertTo(out, input);
    }

    public String toString() {
        return "NBT";
    }
}

// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput: a ValueInput reading from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag input) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, lookup, tag);
    }

    @Override public boolean getBooleanOr(String key, boolean fallback) { return input.getBooleanOr(key, fallback); }
    @Override public int getIntOr(String key, int fallback) { return input.getIntOr(key, fallback); }
    @Override public float getFloatOr(String key, float fallback) { return input.getFloatOr(key, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return input.getDoubleOr(key, fallback); }
    @Override public String getStringOr(String key, String fallback) { return input.getStringOr(key, fallback); }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) return Optional.empty();
        DataResult<T> result = codec.parse(ops(), tag);
        if (result.result().isEmpty()) {
            reporter.report("Failed to read field '" + key + "': " + result.errorMessage().orElse("?"));
        }
        return result.result();
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return new TagValueInput(reporter, lookup, input.getCompoundOrEmpty(key));
    }

    private com.mojang.serialization.DynamicOps<Tag> ops() {
        // A null lookup falls back to bare NbtOps here, so codecs that need registry access fail
        // and go to the reporter; Minecraft's class builds its ops from the lookup and has no such
        // fallback.
        return lookup == null ? NbtOps.INSTANCE : lookup.createSerializationContext(NbtOps.INSTANCE);
    }
}

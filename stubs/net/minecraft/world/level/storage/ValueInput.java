// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: keyed reads of a saved object with defaults.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    String getStringOr(String key, String fallback);

    <T> Optional<T> read(String key, Codec<T> codec);

    ValueInput childOrEmpty(String key);
}

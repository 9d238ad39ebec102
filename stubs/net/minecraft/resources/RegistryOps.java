// Stand-in for Minecraft's net.minecraft.resources.RegistryOps: a format (e.g. NBT) carrying the registries for codecs.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

import java.util.Map;
import java.util.stream.Stream;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    /**
     * Stored but never read: the game's RegistryOps gives codecs lookups of registry entries
     * through these registries, which this stub cannot do.
     */
    private final HolderLookup.Provider registries;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate, registries);
    }

    public DynamicOps<T> delegate() {
        return delegate;
    }

    public T empty() { return delegate.empty(); }
    public T createByte(byte value) { return delegate.createByte(value); }
    public T createShort(short value) { return delegate.createShort(value); }
    public T createInt(int value) { return delegate.createInt(value); }
    public T createLong(long value) { return delegate.createLong(value); }
    public T createFloat(float value) { return delegate.createFloat(value); }
    public T createDouble(double value) { return delegate.createDouble(value); }
    public T createBoolean(boolean value) { return delegate.createBoolean(value); }
    public T createString(String value) { return delegate.createString(value); }
    public T createList(Stream<T> values) { return delegate.createList(values); }
    public T createMap(Map<String, T> values) { return delegate.createMap(values); }
    public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
    public DataResult<Map<String, T>> getMap(T input) { return delegate.getMap(input); }

    @Override
    public <U> U convertTo(DynamicOps<U> out, T input) {
        return delegate.convertTo(out instanceof RegistryOps<U> r ? r.delegate : out, input);
    }
}

// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: reads and writes named fields of one map value.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /**
     * Puts entries into out and returns the input, where DataFixerUpper's encode returns a
     * RecordBuilder.
     */
    public abstract <T> DataResult<A> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                Map<String, T> out = new LinkedHashMap<>();
                DataResult<A> r = self.encode(input, ops, out);
                if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                DataResult<Map<String, T>> map = ops.getMap(input);
                if (map.isError()) return DataResult.error(() -> map.errorMessage().get());
                return self.decode(ops, map.getOrThrow());
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                DataResult<A> r = self.encode(from.apply(input), ops, out);
                return r.isError() ? DataResult.error(() -> r.errorMessage().get()) : DataResult.success(input);
            }

            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }
        };
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.success(input);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                DataResult<T> r = codec.encodeStart(ops, input);
                // Prefixes the field name to the error; DataFixerUpper returns the element codec's
                // error unchanged, on encode and decode alike.
                if (r.isError()) return DataResult.error(() -> name + ": " + r.errorMessage().get());
                out.put(name, r.getOrThrow());
                return DataResult.success(input);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                // The message always ends in "MapLike", where DataFixerUpper prints the map's
                // contents.
                if (value == null) return DataResult.error(() -> "No key " + name + " in MapLike");
                DataResult<A> r = codec.parse(ops, value);
                return r.isError() ? DataResult.error(() -> name + ": " + r.errorMessage().get()) : r;
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input.isEmpty()) return DataResult.success(input);
                DataResult<T> r = codec.encodeStart(ops, input.get());
                if (r.isError()) return DataResult.error(() -> name + ": " + r.errorMessage().get());
                out.put(name, r.getOrThrow());
                return DataResult.success(input);
            }

            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                DataResult<A> r = codec.parse(ops, value);
                return r.isError() ? DataResult.error(() -> name + ": " + r.errorMessage().get()) : r.map(Optional::of);
            }
        };
    }
}

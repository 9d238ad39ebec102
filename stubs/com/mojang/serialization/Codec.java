// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: encodes a value to, and parses it from, any DynamicOps format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return encoder.encodeStart(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decoder.parse(ops, input);
            }
        };
    }

    interface Encoder<A> {
        <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
    }

    interface Decoder<A> {
        <T> DataResult<A> parse(DynamicOps<T> ops, T input);
    }

    Codec<String> STRING = of(new Encoder<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }
    }, new Decoder<>() {
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    });

    Codec<Boolean> BOOL = of(new Encoder<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) {
            return DataResult.success(ops.createBoolean(input));
        }
    }, new Decoder<>() {
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    });

    Codec<Byte> BYTE = Primitives.number(Number::byteValue, (ops, v) -> ops.createByte(v));
    Codec<Integer> INT = Primitives.number(Number::intValue, (ops, v) -> ops.createInt(v));
    Codec<Long> LONG = Primitives.number(Number::longValue, (ops, v) -> ops.createLong(v));
    Codec<Float> FLOAT = Primitives.number(Number::floatValue, (ops, v) -> ops.createFloat(v));
    Codec<Double> DOUBLE = Primitives.number(Number::doubleValue, (ops, v) -> ops.createDouble(v));

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(new Encoder<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    // Each key must encode to a string, because the map here is keyed by String;
                    // DataFixerUpper hands encoded keys to the format as values.
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) return DataResult.error(() -> "map key: " + key.errorMessage().get());
                    DataResult<T> value = valueCodec.encodeStart(ops, e.getValue());
                    if (value.isError()) return DataResult.error(() -> "map value: " + value.errorMessage().get());
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        }, new Decoder<>() {
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                DataResult<Map<String, T>> map = ops.getMap(input);
                if (map.isError()) return DataResult.error(() -> map.errorMessage().get());
                Map<K, V> out = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : map.getOrThrow().entrySet()) {
                    DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                    // Stops at the first bad entry; DataFixerUpper reads every entry and returns
                    // the good ones as a partial result alongside the errors.
                    if (key.isError()) return DataResult.error(() -> "map key: " + key.errorMessage().get());
                    DataResult<V> value = valueCodec.parse(ops, e.getValue());
                    if (value.isError()) return DataResult.error(() -> "map value " + e.getKey() + ": " + value.errorMessage().get());
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                // Map.copyOf gives no fixed iteration order, unlike the insertion-ordered map
                // DataFixerUpper returns.
                return DataResult.success(Map.copyOf(out));
            }
        });
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(new Encoder<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> r = self.encodeStart(ops, element);
                    if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        }, new Decoder<>() {
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                DataResult<Stream<T>> stream = ops.getStream(input);
                if (stream.isError()) return DataResult.error(() -> stream.errorMessage().get());
                List<A> out = new ArrayList<>();
                int index = 0;
                for (T element : stream.getOrThrow().toList()) {
                    DataResult<A> r = self.parse(ops, element);
                    final int at = index++;
                    // Stops at the first bad element and adds an "element N: " prefix;
                    // DataFixerUpper keeps going and can return the good elements as a partial
                    // list.
                    if (r.isError()) return DataResult.error(() -> "element " + at + ": " + r.errorMessage().get());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(List.copyOf(out));
            }
        });
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(new Encoder<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }
        }, new Decoder<>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}

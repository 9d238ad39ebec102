// Stand-in for DataFixerUpper's com.mojang.serialization internals: the number codecs over any format.
package com.mojang.serialization;

import java.util.function.Function;

final class Primitives {
    private Primitives() {
    }

    @SuppressWarnings("rawtypes")
    interface Writer<N> {
        Object write(DynamicOps ops, N value);
    }

    static <N extends Number> Codec<N> number(Function<Number, N> read, Writer<N> write) {
        return Codec.of(new Codec.Encoder<>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N input) {
                return DataResult.success((T) write.write(ops, input));
            }
        }, new Codec.Decoder<>() {
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(read);
            }
        });
    }
}

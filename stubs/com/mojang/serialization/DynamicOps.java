// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: how a codec builds and reads one data format.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createByte(byte value);

    T createShort(short value);

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    /** Keys are plain strings in every format used here. */
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<String, T>> getMap(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        // Tests intValue where DataFixerUpper tests byteValue, so 256 reads as true here but false
        // there.
        return getNumberValue(input).map(n -> n.intValue() != 0);
    }

    /** Copies a value of this format into another format. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> converted = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> converted.put(k, convertTo(out, v)));
            return out.createMap(converted);
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            List<U> converted = list.getOrThrow().map(v -> convertTo(out, v)).toList();
            return out.createList(converted.stream());
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return out.createString(string.getOrThrow());
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            if (n instanceof Byte b) return out.createByte(b);
            if (n instanceof Short s) return out.createShort(s);
            if (n instanceof Integer i) return out.createInt(i);
            if (n instanceof Long l) return out.createLong(l);
            if (n instanceof Float f) return out.createFloat(f);
            return out.createDouble(n.doubleValue());
        }
        return out.empty();
    }
}

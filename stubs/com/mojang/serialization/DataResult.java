// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // Calls the supplier at once; DataFixerUpper calls it only when the message is read.
        return new DataResult<>(null, message.get());
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<String> errorMessage() {
        return Optional.ofNullable(error);
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return error == null ? success(f.apply(value)) : new DataResult<>(null, error);
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> f) {
        return error == null ? f.apply(value) : new DataResult<>(null, error);
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error);
        // Errors keep no partial value, so this gives empty on error.
        return result();
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error + "]";
    }
}

// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: how a synced value is copied.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public interface EntityDataSerializer<T> {
    T copy(T value);

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copier) {
        return copier::apply;
    }

    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}

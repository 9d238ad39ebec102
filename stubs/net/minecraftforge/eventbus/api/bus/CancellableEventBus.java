// Stand-in for Forge EventBus's CancellableEventBus: a listener returning true cancels the event and stops the rest.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public final class CancellableEventBus<T> {
    private final List<Predicate<T>> listeners = new ArrayList<>();

    public static <T> CancellableEventBus<T> create(Class<T> type) {
        return new CancellableEventBus<>();
    }

    public void addListener(Predicate<T> listener) {
        listeners.add(Objects.requireNonNull(listener));
    }

    /** Returns true when a listener cancelled the event. */
    public boolean post(T event) {
        for (Predicate<T> listener : List.copyOf(listeners)) {
            if (listener.test(event)) {
                return true;
            }
        }
        return false;
    }
}

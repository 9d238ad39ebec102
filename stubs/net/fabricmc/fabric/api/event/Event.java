// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: a list of listeners plus an invoker that calls them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** The factory gets a supplier-like view: it must read {@link #listeners()} at call time. */
    public Event(Function<Event<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(this);
    }

    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener));
    }

    /** A snapshot in registration order, so a listener may register another while the event runs. */
    public List<T> listeners() {
        return List.copyOf(listeners);
    }

    public T invoker() {
        return invoker;
    }
}

// Stand-in for Forge EventBus's BusGroup: a mod's own set of buses, one per event class, with post(Object).
package net.minecraftforge.eventbus.api.bus;

import java.util.HashMap;
import java.util.Map;

public final class BusGroup {
    private final Map<Class<?>, EventBus<?>> buses = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> EventBus<T> bus(Class<T> type) {
        return (EventBus<T>) buses.computeIfAbsent(type, key -> new EventBus<>());
    }

    /** Posts to the bus of the event's exact class; nothing happens if no one listens to it. */
    @SuppressWarnings("unchecked")
    public <T> T post(T event) {
        EventBus<T> bus = (EventBus<T>) buses.get(event.getClass());
        return bus == null ? event : bus.post(event);
    }
}

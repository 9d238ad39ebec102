package dev.fulton.motherbase.travel;

/** Marks a mob as a commander's transport. */
public interface TransportAccess {
    /**
     * Transport casts each Mob it handles to this interface.
     */
    void fulton$setTransport(boolean transport);
    boolean fulton$isTransport();
}

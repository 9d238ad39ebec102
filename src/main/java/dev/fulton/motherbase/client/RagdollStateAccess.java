/*
 * Gets and sets two boolean flags, asleep and riding heli, on implementers.
 */
package dev.fulton.motherbase.client;

public interface RagdollStateAccess {
    boolean fulton$asleep();
    void fulton$setAsleep(boolean value);

    boolean fulton$ridingHeli();
    void fulton$setRidingHeli(boolean value);
}

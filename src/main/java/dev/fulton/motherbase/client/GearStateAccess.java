package dev.fulton.motherbase.client;

/**
 * Implemented by the avatar render state to carry the player's gear state to {@link GearLayer}.
 */
public interface GearStateAccess {
    boolean fulton$wornHarness();
    boolean fulton$holsteredPistol();
    /**
     * Sets both flags at once; the two getters read them back.
     */
    void fulton$setGear(boolean harness, boolean pistol);
}

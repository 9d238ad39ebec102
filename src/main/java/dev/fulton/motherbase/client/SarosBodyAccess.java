/*
 * Pairs a getter and setter for a source id, source UUID and SarosLooks look.
 */
package dev.fulton.motherbase.client;

import java.util.UUID;

public interface SarosBodyAccess {

    int fulton$sourceId();
    void fulton$setSourceId(int id);

    UUID fulton$sourceUuid();
    void fulton$setSourceUuid(UUID uuid);

    SarosLooks.Look fulton$look();
    void fulton$setLook(SarosLooks.Look look);
}

/*
 * Adds three unique fields to each Saros ragdoll body, exposed through SarosBodyAccess: the
 * numeric id and UUID of the entity the body came from, and the last look it was drawn with.
 * SarosSpawnMixin fills in the id and UUID when a body spawns, and SarosSubmitMixin reads them and
 * stores the look while drawing.
 */
package dev.fulton.motherbase.client.mixin;

import de.sarocesch.sarosmobragdoll.client.ClientMobRagdoll;

import dev.fulton.motherbase.client.SarosBodyAccess;
import dev.fulton.motherbase.client.SarosLooks;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Adds the per-ragdoll state we hang off Saros' own class: whose body it is, and its current look. */
@Mixin(ClientMobRagdoll.class)
public class SarosBodyMixin implements SarosBodyAccess {

    /** Source entity id, -1 while unknown. */
    @Unique private int fulton$sourceId = -1;
    /**
     * Stays null unless the spawn hook finds the source entity in the client level.
     */
    @Unique private UUID fulton$sourceUuid;
    @Unique
    private SarosLooks.Look fulton$look;

    @Override
    public int fulton$sourceId() {
        return fulton$sourceId;
    }

    @Override
    public void fulton$setSourceId(int id) {
        this.fulton$sourceId = id;
    }

    @Override
    public UUID fulton$sourceUuid() {
        return fulton$sourceUuid;
    }

    @Override
    public void fulton$setSourceUuid(UUID id) {
        this.fulton$sourceUuid = id;
    }

    @Override
    public SarosLooks.Look fulton$look() {
        return fulton$look;
    }

    @Override
    public void fulton$setLook(SarosLooks.Look look) {
        this.fulton$look = look;
    }
}

/*
 * Adds two unique boolean fields to every avatar render state and exposes them through
 * GearStateAccess, so whatever fills the state can set the harness and holstered-pistol flags in
 * one call and renderers can read them later.
 */
package dev.fulton.motherbase.client.mixin;

import dev.fulton.motherbase.client.GearStateAccess;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Carries the harness and holstered-pistol flags on the avatar render state. */
@Mixin(AvatarRenderState.class)
public class GearStateMixin implements GearStateAccess {

    @Unique
    private boolean fulton$harness, fulton$pistol;

    @Override
    public boolean fulton$wornHarness() {
        return fulton$harness;
    }

    @Override
    public boolean fulton$holsteredPistol() {
        return fulton$pistol;
    }

    @Override
    public void fulton$setGear(boolean harness, boolean pistol) {
        // Both flags are written together, so a caller that only means to change one must still
        // pass the other's current value.
        this.fulton$harness = harness;
        this.fulton$pistol = pistol;
    }
}

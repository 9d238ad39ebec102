/*
 * Adds two unique flags to each living-entity render state, asleep and riding a helicopter, each
 * with a getter and a setter through RagdollStateAccess. Both fields start false and then hold
 * whatever value was last written.
 */
package dev.fulton.motherbase.client.mixin;

import dev.fulton.motherbase.client.RagdollStateAccess;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Carries the asleep and riding-helicopter flags on the living render state. */
@Mixin(LivingEntityRenderState.class)
public class RagdollStateMixin implements RagdollStateAccess {

    @Unique private boolean fulton$asleep;
    @Unique private boolean fulton$ridingHeli;

    @Override
    public boolean fulton$asleep() {
        return fulton$asleep;
    }

    @Override
    public void fulton$setAsleep(boolean asleep) {
        this.fulton$asleep = asleep;
    }

    @Override
    public boolean fulton$ridingHeli() {
        return fulton$ridingHeli;
    }

    @Override
    public void fulton$setRidingHeli(boolean riding) {
        this.fulton$ridingHeli = riding;
    }
}

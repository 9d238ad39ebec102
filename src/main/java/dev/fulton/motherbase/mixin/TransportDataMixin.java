/*
 * Adds a client-synchronized transport flag to every Mob, exposes it through TransportAccess, and
 * applies the same controlling-passenger override as TransportControlMixin to Mob itself. The flag
 * is registered as a static accessor and given a default of false when each mob builds its synched
 * data. It is read and written through the entity's SynchedEntityData, so a value set on the
 * server reaches tracking clients.
 */
package dev.fulton.motherbase.mixin;

import dev.fulton.motherbase.travel.TransportAccess;
import dev.fulton.motherbase.travel.TransportDrive;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class TransportDataMixin implements TransportAccess {
    /**
     * Unique keeps the name from clashing with Mob's own fields.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> FULTON_TRANSPORT =
            SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BOOLEAN);

    @Inject(method = "defineSynchedData", at = @At("RETURN"))
    private void fulton$defineTransport(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // Defining it at RETURN adds the entry after vanilla's. Without this definition, get and
        // set on the accessor would fail for the mob.
        builder.define(FULTON_TRANSPORT, false);
    }

    @Override
    public void fulton$setTransport(boolean transport) {
        ((Mob) (Object) this).getEntityData().set(FULTON_TRANSPORT, transport);
    }

    @Override
    public boolean fulton$isTransport() {
        return ((Mob) (Object) this).getEntityData().get(FULTON_TRANSPORT);
    }

    @Inject(method = "getControllingPassenger", at = @At("HEAD"), cancellable = true)
    private void fulton$riderDrives(CallbackInfoReturnable<LivingEntity> cir) {
        Player rider = TransportDrive.rider((Mob) (Object) this);
        if (rider != null) {
            cir.setReturnValue(rider);
        }
    }
}

package dev.fulton.motherbase.client.mixin;

import de.sarocesch.sarosmobragdoll.client.skeleton.MobSkeleton;
import de.sarocesch.sarosmobragdoll.client.skeleton.VanillaModelSkeletonProvider;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Saros builds the skeleton from the renderer's current model. For ageable renderers we hand it the
 * baby or adult model to match the requested age, and when the baby model itself is used the extra
 * 0.5 shrink is skipped.
 */
@Mixin(VanillaModelSkeletonProvider.class)
public abstract class SarosBabyMixin {

    /**
     * These are static because they carry state from the HEAD hook to the redirect and constant
     * hooks of the same build call. Two build calls must not overlap.
     */
    @Unique private static boolean fulton$baby;
    @Unique private static boolean fulton$ownBabyModel;

    private static final String BUILD =
            "build(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/client/multiplayer/ClientLevel;Z)"
                    + "Lde/sarocesch/sarosmobragdoll/client/skeleton/MobSkeleton;";

    @Inject(method = BUILD, at = @At("HEAD"))
    private void fulton$rememberAge(EntityType<?> type, ClientLevel level, boolean baby,
            CallbackInfoReturnable<MobSkeleton> cir) {
        fulton$baby = baby;
        // Reset on every call, so an earlier baby build cannot leave the 0.5 shrink switched off.
        fulton$ownBabyModel = false;
    }

    @Redirect(method = BUILD, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;getModel()Lnet/minecraft/client/model/EntityModel;"))
    private EntityModel<?> fulton$ageModel(LivingEntityRenderer<?, ?, ?> renderer) {
        // For a non-ageable renderer, or when the chosen model is null, the renderer's current
        // model is used.
        if (renderer instanceof AgeableRendererAccess ageable) {
            EntityModel<?> model = fulton$baby ? ageable.fulton$babyModel() : ageable.fulton$adultModel();
            if (model != null) {
                // True only when the baby model itself was returned. An adult model leaves the
                // flag false.
                fulton$ownBabyModel = fulton$baby;
                return model;
            }
        }
        return renderer.getModel();
    }

    /** The baby model is already baby-sized, so the 0.5 shrink is dropped for it. */
    @ModifyConstant(method = BUILD, constant = @Constant(floatValue = 0.5f))
    private float fulton$babyScale(float def) {
        // Applies to every 0.5f literal in build. While the baby model is in use, each of them
        // becomes 1.0.
        return fulton$ownBabyModel ? 1.0f : def;
    }
}

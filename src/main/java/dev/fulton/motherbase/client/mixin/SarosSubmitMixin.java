/*
 * Takes over the Saros body's submit entirely: it cancels the original, fades by the body's alpha,
 * picks a look, draws one pass over the bones per layer, and then draws the darts. While the
 * source mob is still in the client level, the look is built from it live and cached on the body.
 * After the mob is gone, the cached look is reused, and failing that the skeleton's own texture is
 * used. Glue targets from SarosGlue decide whose rigid-body transform places each bone.
 */
package dev.fulton.motherbase.client.mixin;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.mojang.blaze3d.vertex.PoseStack;

import de.sarocesch.sarosmobragdoll.client.ClientMobRagdoll;
import de.sarocesch.sarosmobragdoll.client.skeleton.Bone;
import de.sarocesch.sarosmobragdoll.client.skeleton.MobSkeleton;
import de.sarocesch.sarosmobragdoll.ragdoll.physics.SynchronizedRigidBodyTransform;

import dev.fulton.motherbase.client.DartPins;
import dev.fulton.motherbase.client.SarosBodyAccess;
import dev.fulton.motherbase.client.SarosGlue;
import dev.fulton.motherbase.client.SarosLooks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces Saros' ragdoll draw. Glued bones are placed from the body they follow, the body is drawn
 * with its source mob's current look and coats, and the darts stuck in it are drawn last.
 */
@Mixin(ClientMobRagdoll.class)
public abstract class SarosSubmitMixin {

    @Shadow
    private boolean removed;
    @Shadow
    private MobSkeleton skeleton;
    @Shadow
    private SynchronizedRigidBodyTransform[] transforms;
    @Shadow
    private Vector3f tmpPos;
    @Shadow
    private Quaternion tmpRot;

    @Shadow
    private float alpha(float delta) {
        throw new AssertionError();
    }

    @Shadow
    private ModelPart standalone(int index, ModelPart source) {
        throw new AssertionError();
    }

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void fulton$submit(SubmitNodeCollector collector, PoseStack poseStack, double camX, double camY,
                               double camZ, float delta, CallbackInfo ci) {
        // Cancelling first means the original draw never runs, even when this method returns early
        // below.
        ci.cancel();
        if (removed || skeleton.rigid) return;
        float alpha = alpha(delta);
        if (alpha <= 0.01f) return;
        // The fade alpha goes into the top byte over white. For example, alpha 0.5 gives (int)127
        // << 24 | 0x00FFFFFF = 0x7FFFFFFF, while full opacity stays 0xFFFFFFFF.
        int globalColor = alpha < 1.0f ? (int) (alpha * 255) << 24 | 0x00FFFFFF : 0xFFFFFFFF;

        SarosBodyAccess body = (SarosBodyAccess) this;
        LivingEntity sleeper = fulton$sleeping();
        var look = sleeper == null
                ? body.fulton$look()
                : SarosLooks.of(sleeper, skeleton.bones, skeleton.texture, delta);
        // With no live mob and no cached look, the body falls back to the skeleton's texture with
        // no coats.
        if (look == null) look = new SarosLooks.Look(skeleton.texture, List.of());
        // Only a live lookup is cached, so the last look seen while the mob existed keeps being
        // drawn after it leaves.
        if (sleeper != null) body.fulton$setLook(look);

        draw(collector, poseStack, camX, camY, camZ, delta, look.texture(), globalColor, null);
        // Coats are drawn over the base skin with the same bone placement.
        for (var coat : look.coats()) {
            draw(collector, poseStack, camX, camY, camZ, delta, coat.texture(),
                    fulton$combine(globalColor, coat.color()), coat.pieces());
        }
        DartPins.submit(
                (ClientMobRagdoll) (Object) this, body.fulton$sourceUuid(), skeleton,
                transforms, SarosGlue.targets(skeleton), delta, collector, poseStack, camX, camY, camZ);
    }

    /** One pass over the bones; {@code pieces} carries a coat's rebuilt cuboids, null draws the base skin. */
    private void draw(SubmitNodeCollector collector, PoseStack poseStack, double camX, double camY, double camZ,
                      float delta, Identifier skin, int globalColor,
                      ModelPart[] pieces) {
        if (skin == null) return;
        // Any alpha below 255 switches to the translucent render type, and fully opaque passes use
        // cutout.
        boolean translucent = globalColor >>> 24 != 255;
        RenderType rt = translucent
                ? RenderTypes.entityTranslucent(skin)
                : RenderTypes.entityCutout(skin);

        int[] targets = SarosGlue.targets(skeleton);
        for (int i = 0; i < skeleton.bones.size(); i++) {
            Bone bone = skeleton.bones.get(i);
            if (bone.part == null) continue;
            // Base passes use Saros' standalone copy of the bone's part, and coat passes use the
            // rebuilt piece at the same index, so a coat's pieces must line up with
            // skeleton.bones.
            ModelPart part = pieces == null ? standalone(i, bone.part) : pieces[i];
            if (part == null) continue;

            // A negative glue target means the bone follows its own rigid body. Otherwise the bone
            // borrows the target's transform, and that position and rotation are passed to
            // SarosGlue.place together with both bones.
            int with = targets[i] >= 0 ? targets[i] : i;
            SynchronizedRigidBodyTransform transform = transforms[with];
            // tmpPos and tmpRot are the body's shared scratch objects, reused for each bone in
            // turn.
            transform.getInterpolatedPosition(delta, tmpPos);
            transform.getInterpolatedRotation(delta, tmpRot);
            if (with != i) SarosGlue.place(bone, skeleton.bones.get(with), tmpPos, tmpRot);

            poseStack.pushPose();
            poseStack.translate(tmpPos.x - camX, tmpPos.y - camY, tmpPos.z - camZ);
            poseStack.rotate(new Quaternionf(tmpRot.getX(), tmpRot.getY(), tmpRot.getZ(), tmpRot.getW()));
            if (bone.renderScale != 1.0f) {
                poseStack.scale(bone.renderScale, bone.renderScale, bone.renderScale);
            }
            // The box centre is subtracted after the rotation and scale, so the part turns and
            // scales about that centre at the camera-relative position.
            poseStack.translate(-bone.localBoxCenter.x, -bone.localBoxCenter.y, -bone.localBoxCenter.z);
            // 0x00F000F0 is full block and sky light, so the ragdoll is drawn at full brightness
            // wherever it lies.
            collector.submitModelPart(part, poseStack, rt, 0x00F000F0,
                    OverlayTexture.NO_OVERLAY,
                    null, globalColor);
            poseStack.popPose();
        }
    }

    /** The source mob behind this body while it is still in the level. */
    private LivingEntity fulton$sleeping() {
        int id = ((SarosBodyAccess) this).fulton$sourceId();
        // A negative id means the body was never tagged at spawn.
        if (id < 0 || Minecraft.getInstance().level == null) return null;
        Entity entity = Minecraft.getInstance().level.getEntity(id);
        return entity instanceof LivingEntity living ? living : null;
    }

    /** Layer a skin colour over the fade alpha (multiply), keeping the fade's alpha. */
    private static int fulton$combine(int alphaArgb, int colorArgb) {
        // The fade's alpha is kept and the colour channels multiply. For example, coat red 0x80
        // over the white fade's 0xFF gives 0x80 * 0xFF / 255 = 0x80, and the coat's own alpha byte
        // is not used.
        int a = (alphaArgb >>> 24) == 0xFF ? 0xFF : alphaArgb >>> 24;
        int r = ((colorArgb >> 16) & 0xFF) * ((alphaArgb >> 16) & 0xFF) / 255;
        int g = ((colorArgb >> 8) & 0xFF) * ((alphaArgb >> 8) & 0xFF) / 255;
        int b = (colorArgb & 0xFF) * (alphaArgb & 0xFF) / 255;
        return a << 24 | r << 16 | g << 8 | b;
    }
}

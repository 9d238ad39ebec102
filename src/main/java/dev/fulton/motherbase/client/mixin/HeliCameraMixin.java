package dev.fulton.motherbase.client.mixin;

import dev.fulton.motherbase.travel.Helicopter;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps a helicopter rider's detached camera inside the cabin: every frame the camera is placed just
 * behind the rider's eye along the look vector and clamped to the cabin bounds in the helicopter's frame.
 */
@Mixin(Camera.class)
public abstract class HeliCameraMixin {

    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    /**
     * Runs after vanilla has placed the camera, so the position set here overrides the usual
     * third-person placement.
     */
    @Inject(method = "update", at = @At("RETURN"))
    private void fulton$insideCabin(DeltaTracker delta, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        Camera cam = (Camera) (Object) this;
        if (mc.player == null || !(mc.player.getVehicle() instanceof Helicopter heli)) return;
        if (!cam.isDetached()) return; // first person is left alone

        // The cabin follows the helicopter's interpolated pose, as it is drawn this frame.
        float pt = delta.getGameTimeDeltaPartialTick(true);
        float yaw = cam.yRot() * Mth.DEG_TO_RAD;
        float pitch = cam.xRot() * Mth.DEG_TO_RAD;
        // Unit look vector from yaw and pitch. For example, yaw 0 and pitch 0 give (0, 0, 1),
        // facing +Z.
        double lx = -Mth.sin(yaw) * Mth.cos(pitch);
        double ly = -Mth.sin(pitch);
        double lz = Mth.cos(yaw) * Mth.cos(pitch);
        // Eye point in the helicopter's frame: centred sideways, 1.55 up and 0.2 toward the rear.
        Vec3 eye = cabinWorld(heli, pt, 0, 1.55, -0.2);
        // Steps 0.45 blocks back from the eye, against the look direction.
        Vec3 cen = eye.subtract(lx * 0.45, ly * 0.45, lz * 0.45);
        // Clamp the pulled-back point to the cabin box in the helicopter's own frame.
        double[] rel = cabinLocal(heli, pt, cen);
        // Cabin box in the helicopter's frame: right −0.55..0.55, up 1.15..2.00, forward
        // −1.4..1.3.
        rel[0] = Mth.clamp(rel[0], -0.55, 0.55);
        rel[1] = Mth.clamp(rel[1], 1.15, 2.00);
        rel[2] = Mth.clamp(rel[2], -1.4, 1.3);
        Vec3 out = cabinWorld(heli, pt, rel[0], rel[1], rel[2]);
        setPosition(out.x, out.y, out.z);
    }

    private static Vec3 cabinWorld(Helicopter heli, float pt, double right, double up, double fwd) {
        // Only yaw is used, so pitch and roll are ignored and "up" is world Y. At yaw 0, t is
        // 180°, so (right 1, fwd 1) maps to world x −1, z −1.
        double t = (180.0 - Mth.rotLerp(pt, heli.yRotO, heli.getYRot())) * Mth.DEG_TO_RAD;
        double x = right * Mth.cos(t) + fwd * Mth.sin(t);
        double z = -right * Mth.sin(t) + fwd * Mth.cos(t);
        return heli.getPosition(pt).add(x, up, z);
    }

    /** Inverse of {@link #cabinWorld}: a world point → (right, up, fwd) in the helicopter's own frame. */
    private static double[] cabinLocal(Helicopter heli, float pt, Vec3 world) {
        Vec3 at = heli.getPosition(pt);
        double dx = world.x - at.x, dy = world.y - at.y, dz = world.z - at.z;
        double t = (180.0 - Mth.rotLerp(pt, heli.yRotO, heli.getYRot())) * Mth.DEG_TO_RAD;
        // Transpose of the rotation in cabinWorld, so cabinWorld(cabinLocal(p)) returns p.
        return new double[]{dx * Mth.cos(t) - dz * Mth.sin(t), dy, dx * Mth.sin(t) + dz * Mth.cos(t)};
    }
}

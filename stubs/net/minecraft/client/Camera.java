// Stand-in for Minecraft's net.minecraft.client.Camera: placed each frame at the player's eyes (or 4 blocks behind/in front when detached).
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private static final double THIRD_PERSON_DISTANCE = 4.0;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean detached;
    private boolean initialized;

    /** Places the camera for this frame from the camera entity (the local player) and the perspective. */
    public void update(DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // Always follows the local player here, whereas Minecraft follows the current camera
        // entity, which can be another entity when spectating.
        Entity viewer = minecraft.player;
        if (viewer == null) return;
        float partial = deltaTracker.getGameTimeDeltaPartialTick(true);
        CameraType type = minecraft.options.getCameraType();
        this.initialized = true;
        this.detached = !type.isFirstPerson();
        float yaw = Mth.rotLerp(partial, viewer.yRotO, viewer.getYRot());
        float pitch = Mth.lerp(partial, viewer.xRotO, viewer.getXRot());
        if (type.isMirrored()) {
            yaw += 180f;
            pitch = -pitch;
        }
        setRotation(yaw, pitch);
        setPosition(Mth.lerp(partial, viewer.xo, viewer.getX()),
                Mth.lerp(partial, viewer.yo, viewer.getY()) + viewer.getEyeHeight(),
                Mth.lerp(partial, viewer.zo, viewer.getZ()));
        // Always backs off the full 4 blocks here; Minecraft shortens this distance when blocks
        // lie between the eye and the camera.
        if (detached) {
            move(-THIRD_PERSON_DISTANCE);
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    protected void setPosition(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    private void move(double forward) {
        float y = yRot * Mth.DEG_TO_RAD;
        float p = xRot * Mth.DEG_TO_RAD;
        double lx = -Mth.sin(y) * Mth.cos(p);
        double ly = -Mth.sin(p);
        double lz = Mth.cos(y) * Mth.cos(p);
        setPosition(position.x + lx * forward, position.y + ly * forward, position.z + lz * forward);
    }

    public Vec3 position() {
        return position;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public boolean isDetached() {
        return detached;
    }

    public boolean isInitialized() {
        return initialized;
    }
}

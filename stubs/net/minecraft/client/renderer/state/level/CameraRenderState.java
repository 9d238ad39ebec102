// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.CameraRenderState: the camera's position and angles for one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public float yRot;
    public float xRot;
    public boolean initialized;
}

/*
 * Draws gun shot entities from a snapshot state. extractRenderState copies the weapon's water
 * flag, its ammo name and a unit direction, and submit picks one of three meshes from them. The
 * direction prefers the stuck direction, then the motion, so a shot that stops moving keeps
 * whatever direction the state already holds.
 */
package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fulton.motherbase.extract.GunShot;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Renders a {@link GunShot} oriented along its flight (or stuck) direction:
 * water shots as a hole, other shots as their ammo model, falling back to a
 * plain bullet when there is none.
 */
public final class GunShotRenderer extends EntityRenderer<GunShot, GunShotRenderer.State> {
    public GunShotRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shots cast no ground shadow.
        this.shadowRadius = 0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(GunShot shot, State state, float partialTick) {
        super.extractRenderState(shot, state, partialTick);
        state.water = shot.weapon().water();
        state.ammo = shot.weapon().ammo();
        Vec3 motion = shot.getDeltaMovement();
        if (shot.isStuck()) {
            state.dir.set(shot.stuckDir()).normalize();
        } else if (motion.lengthSqr() > 1e-6) {
            state.dir.set((float) motion.x, (float) motion.y, (float) motion.z).normalize();
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // 0xF000F0: full brightness.
        if (state.water) {
            BulletMesh.hole(collector, pose, state.dir, 0.06f,
                    0xF000F0, 0x8840A0FF);
        } else if (!AmmoMesh.submit(collector, pose, state.ammo, state.dir, 1.0f, state.lightCoords)) {
            BulletMesh.submit(collector, pose, state.dir, 1.0f,
                    0xF000F0, 0xFFC8C4B0);
        }
        super.submit(state, pose, collector, camera);
    }

    public static final class State extends EntityRenderState {
        private final Vector3f dir = new Vector3f(1f, 0f, 0f);
        private boolean water;
        private String ammo = "";
    }
}

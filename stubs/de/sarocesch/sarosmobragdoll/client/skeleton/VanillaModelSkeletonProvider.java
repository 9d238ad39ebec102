// Stand-in for the ragdoll mod's VanillaModelSkeletonProvider: builds bones from the mob renderer's model parts and their cubes.
package de.sarocesch.sarosmobragdoll.client.skeleton;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class VanillaModelSkeletonProvider {
    /** Model space is y-down and 1.501 blocks above the feet; entity space is y-up from the feet. */
    private static final float MODEL_LIFT = 1.501f;

    /** A skeleton with one bone per model part that has cubes, posed as the mob stands facing yaw 0; null if not a living mob. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public MobSkeleton build(EntityType<?> type, ClientLevel level, boolean baby) {
        Entity probe = type.create(level, EntitySpawnReason.LOAD);
        if (!(probe instanceof LivingEntity)) {
            return null;
        }
        EntityRenderer<?, ?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(probe);
        if (!(renderer instanceof LivingEntityRenderer living)) {
            return null;
        }
        EntityModel<?> model = living.getModel();
        float scale = baby ? 0.5f : 1.0f;

        LivingEntityRenderState state = (LivingEntityRenderState) living.createRenderState();
        living.extractRenderState(probe, state, 0f);
        Identifier texture = living.getTextureLocation(state);

        Matrix4f base = new Matrix4f().scale(scale).rotateZ((float) Math.PI).translate(0f, -MODEL_LIFT, 0f);
        List<Bone> bones = new ArrayList<>();
        walk(model.root(), "root", base, -1, scale, bones);
        return bones.isEmpty() ? null : new MobSkeleton(bones, renderer, texture);
    }

    private static void walk(ModelPart part, String name, Matrix4f parent, int parentBone, float scale, List<Bone> out) {
        if (!part.visible) {
            return;
        }
        Matrix4f pose = new Matrix4f(parent).translate(part.x / 16f, part.y / 16f, part.z / 16f)
                .rotateZYX(part.zRot, part.yRot, part.xRot);
        int self = parentBone;
        List<ModelPart.Cube> cubes = part.ownCubes();
        if (!part.skipDraw && !cubes.isEmpty()) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
            for (ModelPart.Cube cube : cubes) {
                minX = Math.min(minX, cube.minX);
                minY = Math.min(minY, cube.minY);
                minZ = Math.min(minZ, cube.minZ);
                maxX = Math.max(maxX, cube.maxX);
                maxY = Math.max(maxY, cube.maxY);
                maxZ = Math.max(maxZ, cube.maxZ);
            }
            Vector3f local = new Vector3f((minX + maxX) / 32f, (minY + maxY) / 32f, (minZ + maxZ) / 32f);
            Vector3f half = new Vector3f(Math.max(0.02f, (maxX - minX) / 32f * scale),
                    Math.max(0.02f, (maxY - minY) / 32f * scale), Math.max(0.02f, (maxZ - minZ) / 32f * scale));
            org.joml.Vector3f center = pose.transformPosition(new org.joml.Vector3f(local.x, local.y, local.z));
            org.joml.Vector3f pivot = pose.transformPosition(new org.joml.Vector3f());
            Quaternionf rot = pose.getNormalizedRotation(new Quaternionf());
            self = out.size();
            out.add(new Bone(name, part, parentBone, new Vector3f(center.x, center.y, center.z),
                    new Quaternion(rot.x, rot.y, rot.z, rot.w), half, local, scale,
                    new Vector3f(pivot.x, pivot.y, pivot.z)));
        }
        for (Map.Entry<String, ModelPart> child : part.childParts().entrySet()) {
            walk(child.getValue(), name + "/" + child.getKey(), pose, self, scale, out);
        }
    }
}

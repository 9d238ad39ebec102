package dev.fulton.motherbase.client;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import de.sarocesch.sarosmobragdoll.client.skeleton.Bone;
import de.sarocesch.sarosmobragdoll.client.skeleton.MobSkeleton;

import dev.fulton.motherbase.client.mixin.AgeableRendererAccess;
import dev.fulton.motherbase.client.mixin.ModelPartAccess;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

/**
 * Glues the bones of a model's separate "arms" group onto its "body" bone in
 * a Saros skeleton, so they move with the torso.
 */
public final class SarosGlue {

    /**
     * Weak keys let a cached entry go once its skeleton is no longer referenced elsewhere.
     */
    private static final Map<MobSkeleton, int[]> TARGETS =
            new WeakHashMap<>();

    private SarosGlue() {}

    /**
     * For each bone of the skeleton, the index of the bone it is glued to, or
     * {@code -1} if it moves on its own. The result is cached per skeleton.
     */
    public static int[] targets(MobSkeleton skeleton) {
        return TARGETS.computeIfAbsent(skeleton, SarosGlue::find);
    }

    private static int[] find(MobSkeleton skeleton) {
        // Every entry starts at -1, so each early return yields a skeleton with no glued bones.
        int[] targets = new int[skeleton.bones.size()];
        Arrays.fill(targets, -1);
        if (!(skeleton.renderer instanceof LivingEntityRenderer<?, ?, ?> living)) return targets;

        // Identity sets match bones to these exact ModelPart instances, not to parts that merely
        // compare equal.
        Set<ModelPart> limbs = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<ModelPart> torsos = Collections.newSetFromMap(new IdentityHashMap<>());
        collect(living.getModel(), limbs, torsos);
        // Both the adult and the baby model are collected, since the skeleton's parts may come
        // from either.
        if (living instanceof AgeableRendererAccess ageable) {
            collect(ageable.fulton$adultModel(), limbs, torsos);
            collect(ageable.fulton$babyModel(), limbs, torsos);
        }
        if (limbs.isEmpty()) return targets;

        // Every arms-group bone is glued to the first bone whose part is a collected body.
        int torso = -1;
        for (int index = 0; index < skeleton.bones.size(); index++) {
            if (torsos.contains(skeleton.bones.get(index).part)) {
                torso = index;
                break;
            }
        }
        if (torso < 0) return targets;
        for (int index = 0; index < skeleton.bones.size(); index++) {
            if (limbs.contains(skeleton.bones.get(index).part)) targets[index] = torso;
        }
        return targets;
    }

    /**
     * Adds a model's top-level "body" part to the torsos and its "arms" group
     * with all descendants to the limbs, but only when both are present.
     */
    private static void collect(EntityModel<?> model, Set<ModelPart> limbs, Set<ModelPart> torsos) {
        if (model == null) return;
        Map<String, ModelPart> root = ((ModelPartAccess) (Object) model.root()).fulton$children();
        ModelPart body = root.get("body");
        ModelPart arms = root.get("arms");
        if (body == null || arms == null) return;
        torsos.add(body);
        addTree(arms, limbs);
    }

    /** Adds the part and all of its descendants. */
    private static void addTree(ModelPart part, Set<ModelPart> out) {
        out.add(part);
        for (ModelPart child : ((ModelPartAccess) (Object) part).fulton$children().values()) addTree(child, out);
    }

    /**
     * Turns the torso's position and rotation into the glued bone's, keeping
     * the rest offset and rotation between the two bones.
     */
    public static void place(Bone glued, Bone torso, Vector3f pos, Quaternion rot) {
        // pos and rot must arrive holding the torso's pose and are overwritten with the glued
        // bone's. The offset is taken in the torso's rest frame: with an identity rest and the
        // bone 0.5 above, turning the torso 90° about Z puts it at (-0.5,0,0).
        Quaternion inverse = torso.restRotation.inverse();
        Vector3f offset = jme3utilities.math.MyQuaternion.rotate(inverse, glued.restCenter.subtract(torso.restCenter), new Vector3f());
        Quaternion relative = inverse.mult(glued.restRotation);
        pos.addLocal(jme3utilities.math.MyQuaternion.rotate(rot, offset, new Vector3f()));
        // rot is updated last because the position step above needs the torso's rotation.
        rot.set(rot.mult(relative));
    }
}

// Stand-in for the ragdoll mod's MobSkeleton: the bones built from a mob's model, its renderer and texture.
package de.sarocesch.sarosmobragdoll.client.skeleton;

import java.util.List;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.Identifier;

public class MobSkeleton {
    public final List<Bone> bones;
    public final EntityRenderer<?, ?> renderer;
    /** A one-bone skeleton tumbles as a single rigid block. */
    public final boolean rigid;
    public final Identifier texture;

    public MobSkeleton(List<Bone> bones, EntityRenderer<?, ?> renderer, Identifier texture) {
        this.bones = List.copyOf(bones);
        this.renderer = renderer;
        this.rigid = bones.size() == 1;
        this.texture = texture;
    }
}

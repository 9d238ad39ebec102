// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: records every submission; flush() runs the geometry callbacks into plain vertex lists.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Vector3f;

public class SubmitNodeCollector {

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    public enum Kind { CUSTOM_GEOMETRY, MODEL_PART, BLOCK_MODEL }

    /** One vertex as the GPU would get it: position and normal already transformed by the pose. */
    public static final class Vertex {
        public float x, y, z;
        public int color = 0xFFFFFFFF;
        public float u, v;
        public int overlay;
        public int light;
        public float nx, ny, nz;

        @Override
        public String toString() {
            return String.format("(%.4f, %.4f, %.4f) #%08X uv(%.3f, %.3f)", x, y, z, color, u, v);
        }
    }

    /** One submission with a snapshot of the pose at submit time. */
    public static final class Submission {
        public final Kind kind;
        public final RenderType renderType;
        public final PoseStack.Pose pose;
        public final ModelPart part;
        public final List<BlockStateModelPart> blockParts;
        public final int[] tints;
        public final int light;
        public final int overlay;
        public final int color;
        public final TextureAtlasSprite sprite;
        public final List<Vertex> vertices = new ArrayList<>();
        private final CustomGeometryRenderer geometry;
        private boolean built;

        Submission(Kind kind, RenderType renderType, PoseStack.Pose pose, ModelPart part,
                   List<BlockStateModelPart> blockParts, int[] tints, int light, int overlay, int color,
                   TextureAtlasSprite sprite, CustomGeometryRenderer geometry) {
            this.kind = kind;
            this.renderType = renderType;
            this.pose = pose;
            this.part = part;
            this.blockParts = blockParts;
            this.tints = tints;
            this.light = light;
            this.overlay = overlay;
            this.color = color;
            this.sprite = sprite;
            this.geometry = geometry;
        }

        /** The pose's translation (where the submission was placed). */
        public Vector3f origin() {
            return pose.pose().getTranslation(new Vector3f());
        }

        void build() {
            if (built) return;
            built = true;
            Recorder recorder = new Recorder(vertices);
            switch (kind) {
                case CUSTOM_GEOMETRY -> geometry.render(pose.copy(), recorder);
                case MODEL_PART -> {
                    PoseStack stack = new PoseStack();
                    stack.last().set(pose);
                    part.render(stack, recorder, light, overlay, color);
                }
                case BLOCK_MODEL -> {
                    int tint = tints != null && tints.length > 0 ? tints[0] : 0xFFFFFFFF;
                    for (int i = 0; i < blockParts.size(); i++) {
                        // Each part becomes a full 16-unit cube at the pose, with only the first
                        // tint. The game's block model parts carry their own baked quads, so
                        // non-cube shapes look different here.
                        new ModelPart.Cube(0, 0, 0, 16, 16, 16).compile(pose, recorder, light, overlay, tint);
                    }
                }
            }
        }
    }

    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> out;
        private Vertex current;

        Recorder(List<Vertex> out) {
            this.out = out;
        }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            Vector3f p = pose.transformPosition(x, y, z);
            current = new Vertex();
            current.x = p.x;
            current.y = p.y;
            current.z = p.z;
            out.add(current);
            return this;
        }

        private Vertex current() {
            if (current == null) throw new IllegalStateException("addVertex must come first");
            return current;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            current().color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            current().u = u;
            current().v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            current().overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            current().light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            Vector3f n = pose.transformNormal(x, y, z);
            current().nx = n.x;
            current().ny = n.y;
            current().nz = n.z;
            return this;
        }
    }

    private final List<Submission> submissions = new ArrayList<>();

    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        submissions.add(new Submission(Kind.CUSTOM_GEOMETRY, type, pose.last().copy(), null, null, null,
                0, 0, 0xFFFFFFFF, null, renderer));
    }

    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay,
                                TextureAtlasSprite sprite, int color) {
        submissions.add(new Submission(Kind.MODEL_PART, type, pose.last().copy(), part, null, null,
                light, overlay, color, sprite, null));
    }

    public void submitBlockModel(PoseStack pose, RenderType type, List<BlockStateModelPart> parts, int[] tints,
                                 int light, int overlay, int outlineColor) {
        submissions.add(new Submission(Kind.BLOCK_MODEL, type, pose.last().copy(), null, List.copyOf(parts),
                tints.clone(), light, overlay, 0xFFFFFFFF, null, null));
    }

    /** Runs the deferred geometry callbacks (as the frame end would) and returns everything submitted. */
    public List<Submission> flush() {
        for (Submission s : submissions) s.build();
        return List.copyOf(submissions);
    }

    public List<Submission> submissions() {
        return flush();
    }
}

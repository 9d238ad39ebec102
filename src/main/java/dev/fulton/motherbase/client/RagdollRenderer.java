package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.fulton.motherbase.client.mixin.AgeableRendererAccess;
import dev.fulton.motherbase.client.mixin.ModelPartAccess;
import dev.fulton.motherbase.extract.JointBody;
import dev.fulton.motherbase.extract.RagdollPart;
import dev.fulton.motherbase.extract.RagdollRig;
import dev.fulton.motherbase.extract.RagdollRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.animal.sheep.SheepFurModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.SheepRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a ragdoll rig using the model parts of the mob it belongs to. Each
 * named part (torso, head, limbs) is posed along the matching {@link JointBody}
 * slot of the rig; unnamed parts ride along with their parent, and loose parts
 * hanging off the model root are moved onto the torso.
 */
public class RagdollRenderer extends EntityRenderer<RagdollRig, RagdollRenderer.State> {

    public RagdollRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.4f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /**
     * Rebuilt every frame. All outputs are reset first, so a rig whose mob is gone, is not living,
     * or has no living renderer keeps a null texture and submits nothing.
     */
    @Override
    public void extractRenderState(RagdollRig rig, State state, float partialTick) {
        super.extractRenderState(rig, state, partialTick);
        state.parts.clear();
        state.texture = null;
        state.woolTexture = null;
        state.undercoat = false;
        Entity target = rig.level().getEntity(rig.mobId());
        if (!(target instanceof LivingEntity mob)) return;
        Captured captured = capture(mob, partialTick);
        if (captured == null) return; // no living renderer for this mob
        state.texture = captured.texture;
        state.woolTexture = captured.woolTexture;
        state.woolTint = captured.woolTint;
        state.undercoat = captured.undercoat;

        // The mob's own topology decides which model part follows which slot.
        if (rig.nodeCount() <= 0) return;
        // A body built for the mob at the origin supplies only the slot layout: roles and node
        // indices. Positions always come from the rig.
        JointBody local = JointBody.create(mob, Vec3.ZERO);
        // The local body's node indices address the rig's nodes, so they are only valid when both
        // bodies have the same node count.
        if (local.nodeCount() != rig.nodeCount()) return; // topology doesn't match the rig
        List<JointBody.Slot> limbs = new ArrayList<>();
        JointBody.Slot torso = null;
        JointBody.Slot head = null;
        // Only the first torso slot and the first head slot count. Every limb slot is kept in slot
        // order, which the fixed indices in pickLimb rely on.
        for (JointBody.Slot slot : local.slots()) {
            if (slot.role() == RagdollRole.TORSO && torso == null) torso = slot;
            else if (slot.role() == RagdollRole.HEAD && head == null) head = slot;
            else if (slot.role() == RagdollRole.LIMB) limbs.add(slot);
        }

        // Average of the limb end points, used below to tilt the torso.
        Vec3 centre = rig.getPosition(partialTick);
        // Average end point of the limbs. For example, limbs ending at (1,0,0) and (-1,0,0)
        // average to the origin.
        Vec3 spread = Vec3.ZERO;
        int limbCount = 0;
        for (JointBody.Slot limb : limbs) {
            spread = spread.add(rig.renderNode(limb.to(), partialTick));
            limbCount++;
        }
        if (limbCount > 0) spread = spread.scale(1.0 / limbCount);
        // The arm/leg split applies only with exactly four limb slots, so that indices 0 to 3
        // exist.
        boolean pairedArms = JointBody.armsFirst(mob) && limbs.size() == 4;
        // Shared by all bones this frame, so two model limbs never claim the same slot.
        boolean[] taken = new boolean[limbs.size()];

        List<Draw> parts = state.parts;
        for (Bone bone : captured.bones) {
            JointBody.Slot slot = switch (bone.kind) {
                case TORSO -> torso;
                case HEAD -> head;
                case LIMB -> {
                    int index = pickLimb(bone.node.name, pairedArms, taken);
                    // A limb bone left without a free slot is posed along the torso slot.
                    yield index < 0 ? torso : limbs.get(index);
                }
            };
            // A bone whose role has no slot on this body is not drawn.
            if (slot == null) continue;
            Vec3 from = rig.renderNode(slot.from(), partialTick);
            Vec3 to = rig.renderNode(slot.to(), partialTick);
            Vec3 along = to.subtract(from);
            double horizontal = Math.sqrt(along.x * along.x + along.z * along.z);
            // Rotation about world Y.
            float yaw = rig.getYRot();
            // Rotation about the part's local X.
            float pitch = 0;
            float roll = 0;
            // Scale of the mesh along its own Y axis to match the segment length.
            float stretch = 1;
            // A segment shorter than 1e-3 on every axis has no direction. The part then keeps the
            // rig's yaw and zero pitch.
            if (horizontal > 1.0e-3 || Math.abs(along.y) > 1.0e-3) {
                // A segment along +Z gives yaw 0; a segment along -X gives yaw 90, as the 180 - yaw
                // draw rotation and the (-sin, cos) forward below expect.
                yaw = (float) (Mth.atan2(-along.x, along.z) * Mth.RAD_TO_DEG);
                if (bone.kind == RagdollRole.HEAD) {
                    // Looking up gives negative pitch. The horizontal floor of 0.05 keeps a
                    // vertical neck finite, at about ±87°, before the ±80 clamp.
                    pitch = Mth.clamp((float) (-Math.atan2(along.y, Math.max(0.05, horizontal)) * Mth.RAD_TO_DEG), -80.0f, 80.0f);
                } else if (bone.kind == RagdollRole.LIMB) {
                    // Measured from straight down: along (0,-1,0) gives 0° and (1,-1,0) gives 45°.
                    // A limb pointing upward hits the 0.05 floor and tips towards 90°.
                    pitch = Mth.clamp((float) (Math.atan2(horizontal, Math.max(0.05, -along.y)) * Mth.RAD_TO_DEG), 0.0f, 120.0f);
                }
            }
            // The torso tilts by the vector from the average limb end to the torso start. Its
            // sideways and forward parts give roll and pitch; for example, up (0.2,1,0) with right
            // (1,0,0) gives roll ≈ 11.3°.
            if (bone.kind == RagdollRole.TORSO && limbCount > 0) {
                Vec3 up = from.subtract(spread);
                Vec3 forward = new Vec3(along.x, 0, along.z);
                // For a near-vertical torso segment, forward is taken from the yaw instead.
                if (forward.lengthSqr() < 1.0e-4) {
                    double yawRadians = yaw * Mth.DEG_TO_RAD;
                    forward = new Vec3(-Math.sin(yawRadians), 0, Math.cos(yawRadians));
                } else forward = forward.normalize();
                // This is forward turned a quarter turn about Y: forward (0,0,1) gives right
                // (1,0,0).
                Vec3 right = new Vec3(forward.z, 0, -forward.x);
                // The height is floored at 0.08, so a torso lying flat or below its limbs tilts to
                // the clamp rather than flipping over.
                double height = Math.max(0.08, up.y);
                roll = Mth.clamp((float) Math.toDegrees(Math.atan2(up.dot(right), height)), -40.0f, 40.0f);
                pitch = Mth.clamp((float) Math.toDegrees(Math.atan2(-up.dot(forward), height)), -35.0f, 35.0f);
            }
            if (bone.kind != RagdollRole.TORSO) {
                // Heads and limbs only shrink to fit the segment and never grow past their mesh
                // length. A head keeps at least 65%, a limb at least 25%.
                float need = (float) from.distanceTo(to);
                float minimum = bone.kind == RagdollRole.HEAD ? 0.65f : 0.25f;
                // For example, a 0.3-block segment on a 0.75-block mesh gives a stretch of 0.4.
                stretch = Mth.clamp(need / meshLength(bone.node), minimum, 1.0f);
            }
            // Offsets are relative to the rig's interpolated position, which is also where the
            // draw is anchored.
            Vec3 offset = from.subtract(centre);
            parts.add(new Draw(bone, offset, yaw, pitch, roll, stretch));
        }
    }

    /**
     * Returns an index into the limb slots and marks it taken, or -1 once all slots are taken.
     * Names are matched as case-sensitive substrings, so "right_hind_leg" takes slot 3 when the
     * arms are paired.
     */
    private static int pickLimb(String name, boolean pairedArms, boolean[] taken) {
        int first = 0, last = taken.length;
        if (pairedArms) {
            // Arms take slots 0-1, legs 2-3; left before right within a pair.
            boolean arm = name.contains("arm") || name.contains("wing");
            first = arm ? 0 : 2;
            last = first + 2;
            int preferred = name.contains("left") ? first : name.contains("right") ? first + 1 : -1;
            if (preferred >= 0 && !taken[preferred]) {
                taken[preferred] = true;
                return preferred;
            }
        }
        // Pass 0 scans the bone's own pair and pass 1 scans every slot, so a bone spills into the
        // other pair only when its own pair is full.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = pass == 0 ? first : 0; i < (pass == 0 ? last : taken.length); i++) {
                if (taken[i]) continue;
                taken[i] = true;
                return i;
            }
        }
        return -1;
    }

    /**
     * Vertical extent of the node's own cubes in blocks, at least 0.2.
     */
    private static float meshLength(Node node) {
        float low = Float.MAX_VALUE;
        float high = -Float.MAX_VALUE;
        for (ModelPart.Cube cube : node.cubes) {
            // Cube bounds are in model units, 16 per block: a cube spanning 0 to 12 gives 0.75.
            // The 0.2 floor keeps the stretch divisor away from zero.
            low = Math.min(low, cube.minY);
            high = Math.max(high, cube.maxY);
        }
        if (high <= low) return 0.5f; // nodes with no mesh of their own
        return Math.max(0.2f, (high - low) / 16.0f);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.texture == null) return;
        RenderType type = RenderTypes.entityCutout(state.texture);
        RenderType wool = state.woolTexture == null ? null : RenderTypes.entityCutout(state.woolTexture);
        RenderType under = state.undercoat
                ? RenderTypes.entityCutout(Identifier.withDefaultNamespace("textures/entity/sheep/sheep_wool_undercoat.png"))
                : null;
        int light = state.lightCoords;
        for (Draw draw : state.parts) {
            pose.pushPose();
            // Yaw about Y, then pitch about the turned X, then roll about Z. Reordering these
            // changes the pose.
            pose.translate((float) draw.offset.x, (float) draw.offset.y, (float) draw.offset.z);
            pose.rotate(new Quaternionf().rotationY((180.0f - draw.yaw) * Mth.DEG_TO_RAD));
            pose.rotate(new Quaternionf().rotationX(draw.pitch * Mth.DEG_TO_RAD));
            pose.rotate(new Quaternionf().rotationZ(draw.roll * Mth.DEG_TO_RAD));
            // Model space is upside down and mirrored relative to world space.
            pose.scale(-1.0f, -1.0f, 1.0f);
            // Apply the solved length directly to the mesh.
            pose.scale(1.0f, draw.stretch, 1.0f);
            // A tint of -1 is opaque white in packed ARGB, so the base texture is drawn untinted.
            submitNode(collector, pose, type, draw.bone.node, light, -1);
            // Wool layers are drawn in the same pose so they stay on their part.
            if (wool != null && draw.bone.wool != null) submitNode(collector, pose, wool, draw.bone.wool, light, state.woolTint);
            if (under != null && draw.bone.undercoat != null) submitNode(collector, pose, under, draw.bone.undercoat, light, state.woolTint);
            pose.popPose();
        }
    }

    private static void submitNode(SubmitNodeCollector collector, PoseStack pose, RenderType type, Node node, int light, int tint) {
        // The callback gets the pose entry recorded at submit time. drawNode pushes onto its own
        // stack seeded from that entry, not onto the caller's stack.
        collector.submitCustomGeometry(pose, type, (entry, vertices) -> {
            PoseStack stack = new PoseStack();
            stack.last().set(entry);
            // true: the root's pivot is skipped because the draw transform already places it.
            drawNode(stack, node, true, light, tint, vertices);
        });
    }

    /** Draw one part: its own cubes, then its children in their own frames. */
    private static void drawNode(PoseStack pose, Node node, boolean isRoot, int light, int tint, VertexConsumer vertices) {
        pose.pushPose();
        if (!isRoot) {
            // Children sit at their pivot; the root is already placed by the draw transform.
            pose.translate(node.x / 16.0f, node.y / 16.0f, node.z / 16.0f);
        }
        // Set on loose parts moved onto the torso, to undo the torso's rotation.
        if (node.frame != null) pose.rotate(node.frame);
        if (node.xRot != 0.0f || node.yRot != 0.0f || node.zRot != 0.0f) {
            // Same Z-Y-X order that ModelPart uses for its own rotation.
            pose.rotate(new Quaternionf().rotationZYX(node.zRot, node.yRot, node.xRot));
        }
        for (ModelPart.Cube cube : node.cubes) {
            cube.compile(pose.last(), vertices, light, OverlayTexture.NO_OVERLAY, tint);
        }
        for (Node child : node.attached) {
            drawNode(pose, child, false, light, tint, vertices);
        }
        pose.popPose();
    }

    // ---------------------------------------------------------------- capture

    private static SheepFurModel adultWool;
    private static SheepFurModel babyWool;
    private static SheepFurModel undercoat;

    private static Captured capture(LivingEntity mob, float partialTick) {
        var renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(mob);
        // Renderers that are not living renderers have no model to borrow, so the rig draws
        // nothing.
        if (!(renderer instanceof LivingEntityRenderer living)) return null;
        // A fresh render state is filled from the mob, so the baby and sheep flags are read
        // without touching the mob's own state.
        LivingEntityRenderState renderState = living.createRenderState();
        living.extractRenderState(mob, renderState, partialTick);
        EntityModel<?> model = living.getModel();
        // Ageable renderers hold separate adult and baby models; the one matching the mob is used.
        if (living instanceof AgeableRendererAccess ageable) {
            model = renderState.isBaby ? ageable.fulton$babyModel() : ageable.fulton$adultModel();
        }
        // This resets the renderer's shared model, so the snapshot holds the rest pose and the rig
        // supplies all motion. The cubes are kept by reference.
        model.resetPose(); // start from the rest pose
        List<Bone> bones = new ArrayList<>();
        Node root = build(model.root(), "root", bones);
        if (bones.isEmpty() && root != null && !root.cubes.isEmpty()) {
            // No named parts: the whole model is drawn as the torso.
            bones.add(new Bone(RagdollRole.TORSO, root, null, null));
        } else if (root != null) {
            // If there are no bones and the root has no cubes, this still runs, finds no torso and
            // changes nothing.
            adoptLoose(root, bones);
        }

        // Sheep wool: the matching fur parts are attached to each bone.
        Node fur = null;
        Node under = null;
        Identifier woolTexture = null;
        int woolTint = -1;
        boolean undercoatFlag = false;
        if (renderState instanceof SheepRenderState sheep && !sheep.isSheared) {
            SheepFurModel woolModel = woolModel(sheep.isBaby);
            woolModel.resetPose();
            fur = snapshotTree(woolModel.root(), "root");
            woolTexture = Identifier.withDefaultNamespace(sheep.isBaby
                    ? "textures/entity/sheep/sheep_wool_baby.png"
                    : "textures/entity/sheep/sheep_wool.png");
            woolTint = sheep.getWoolColor();
            // Only adult sheep that are jeb or not white get the undercoat layer.
            if (!sheep.isBaby && (sheep.isJebSheep || sheep.woolColor != DyeColor.WHITE)) {
                SheepFurModel coat = undercoatModel();
                coat.resetPose();
                under = snapshotTree(coat.root(), "root");
                undercoatFlag = true;
            }
            // Each bone is replaced by a copy that carries the fur and undercoat parts of the same
            // name. A name with no match gives null, and that bone draws no wool.
            for (int i = 0; i < bones.size(); i++) {
                Bone bone = bones.get(i);
                bones.set(i, new Bone(bone.kind, bone.node, findCubes(fur, bone.node.name),
                        findCubes(under, bone.node.name)));
            }
        }
        return new Captured(living.getTextureLocation(renderState), woolTexture, woolTint, undercoatFlag, bones);
    }

    // Fur models are baked on first use and cached.
    private static SheepFurModel woolModel(boolean baby) {
        if (baby) {
            if (babyWool == null) babyWool = new SheepFurModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.SHEEP_BABY_WOOL));
            return babyWool;
        }
        if (adultWool == null) adultWool = new SheepFurModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.SHEEP_WOOL));
        return adultWool;
    }

    private static SheepFurModel undercoatModel() {
        if (undercoat == null) undercoat = new SheepFurModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.SHEEP_WOOL_UNDERCOAT));
        return undercoat;
    }

    /**
     * Invisible parts drop out with their whole subtree. A skipDraw part keeps its children but no
     * cubes. Bones are added depth-first, parents before children, so the first torso found is the
     * shallowest one.
     */
    private static Node build(ModelPart part, String name, List<Bone> bones) {
        if (!part.visible) return null;
        ModelPartAccess access = (ModelPartAccess) (Object) part;
        List<Node> attached = new ArrayList<>();
        Node node = new Node(name, part.x, part.y, part.z, part.xRot, part.yRot, part.zRot,
                part.skipDraw ? List.of() : List.copyOf(access.fulton$cubes()), attached);
        RagdollRole kind = roleOf(name);
        // The children's bones come after this one, so it goes in at this place once they are known.
        int at = bones.size();
        for (Map.Entry<String, ModelPart> entry : access.fulton$children().entrySet()) {
            Node child = build(entry.getValue(), entry.getKey(), bones);
            if (child == null) continue;
            // A role-named child with no cubes, of its own or on the children riding with it, is
            // neither a bone nor attached: it has nothing to draw.
            if (roleOf(entry.getKey()) != null) continue; // a bone: animates as its own piece
            attached.add(child); // not its own bone: rides with the parent chain
        }
        // Named parts with geometry, their own or on the children riding with them, become bones.
        if (kind != null && hasCubes(node)) {
            bones.add(at, new Bone(kind, node, null, null));
        }
        return node;
    }

    /**
     * The order of checks matters: a name containing "head" is a head even if it also contains
     * "arm", and "forearm" counts as a limb. The regex must match the whole name.
     */
    private static RagdollRole roleOf(String name) {
        // The root, the shared "arms" group and rotated helper parts (_r1, _r2, ...)
        // are never posed on their own.
        if ("root".equals(name) || "arms".equals(name) || name.matches(".*_r\\d+")) {
            return null;
        }
        if (name.contains("head")) return RagdollRole.HEAD;
        if (name.contains("body") || name.contains("torso") || name.contains("chest")) return RagdollRole.TORSO;
        if (name.contains("leg") || name.contains("arm") || name.contains("wing")) return RagdollRole.LIMB;
        return null;
    }

    /**
     * Moves the loose parts hanging off the model root onto the first torso,
     * with their offsets turned into the torso's frame.
     */
    private static void adoptLoose(Node root, List<Bone> bones) {
        // Loose parts are only the root's attached children, which are non-role parts. The offsets
        // stay in model units.
        Node torso = null;
        for (Bone bone : bones) {
            if (bone.kind == RagdollRole.TORSO) {
                torso = bone.node;
                break;
            }
        }
        if (torso == null) return;
        // The offset is translated after the torso's rotation in drawNode, so it is pre-rotated by
        // the inverse to land at the rest position.
        Quaternionf undo = new Quaternionf().rotationZYX(torso.zRot, torso.yRot, torso.xRot).conjugate();
        for (Node part : root.attached) {
            if (!hasCubes(part)) continue;
            Vector3f offset = undo.transform(new Vector3f(
                    part.x - torso.x, part.y - torso.y, part.z - torso.z));
            Node rebased = new Node(part.name, offset.x, offset.y, offset.z,
                    part.xRot, part.yRot, part.zRot, part.cubes, part.attached);
            // frame undoes the torso's rotation before the part's own rotation, so that rotation
            // acts in model space.
            rebased.frame = undo;
            torso.attached.add(rebased);
        }
    }

    private static boolean hasCubes(Node node) {
        if (!node.cubes.isEmpty()) return true;
        for (Node child : node.attached) if (hasCubes(child)) return true;
        return false;
    }

    /**
     * Unlike build, this copies every part regardless of visibility and attaches every child.
     */
    private static Node snapshotTree(ModelPart part, String name) {
        ModelPartAccess access = (ModelPartAccess) (Object) part;
        List<Node> children = new ArrayList<>();
        for (Map.Entry<String, ModelPart> entry : access.fulton$children().entrySet()) {
            children.add(snapshotTree(entry.getValue(), entry.getKey()));
        }
        return new Node(name, part.x, part.y, part.z, part.xRot, part.yRot, part.zRot,
                part.skipDraw ? List.of() : List.copyOf(access.fulton$cubes()), children);
    }

    /**
     * Depth-first, first name match wins. The copy has no children, so only that part's own cubes
     * are layered.
     */
    private static Node findCubes(Node tree, String name) {
        if (tree == null) return null;
        if (tree.name.equals(name)) return new Node(tree.name, tree.x, tree.y, tree.z,
                tree.xRot, tree.yRot, tree.zRot, tree.cubes, List.of());
        for (Node child : tree.attached) {
            Node hit = findCubes(child, name);
            if (hit != null) return hit;
        }
        return null;
    }

    private record Captured(Identifier texture, Identifier woolTexture, int woolTint,
                            boolean undercoat, List<Bone> bones) {
    }

    /** A poseable piece with its wool layers, if any. */
    private record Bone(RagdollRole kind, Node node, Node wool, Node undercoat) {
    }

    /** One posed part, computed at extraction time. */
    private record Draw(Bone bone, Vec3 offset, float yaw, float pitch, float roll, float stretch) {
    }

    /**
     * Cube group in model space: pivot in model units, rotation, own cubes and
     * attached children.
     */
    private static final class Node {
        private final String name;
        private final float x;
        private final float y;
        private final float z;
        private final float xRot;
        private final float yRot;
        private final float zRot;
        private final List<ModelPart.Cube> cubes;
        private final List<Node> attached;
        private Quaternionf frame;

        private Node(String name, float x, float y, float z,
                     float xRot, float yRot, float zRot,
                     List<ModelPart.Cube> cubes, List<Node> attached) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.z = z;
            this.xRot = xRot;
            this.yRot = yRot;
            this.zRot = zRot;
            this.cubes = cubes;
            this.attached = attached;
        }
    }

    /** Draws nothing; the rig renderer draws the body. */
    public static final class PartRenderer extends EntityRenderer<RagdollPart, EntityRenderState> {
        public PartRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            // No shadow, so only the rig's 0.4 shadow shows.
            this.shadowRadius = 0.0f;
        }

        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }

        @Override
        public void submit(EntityRenderState state, PoseStack pose,
                           SubmitNodeCollector collector, CameraRenderState camera) {
        }
    }

    /** Render state: the captured textures plus this frame's posed parts. */
    public static final class State extends EntityRenderState {
        private final List<Draw> parts = new ArrayList<>();
        private Identifier texture;
        private Identifier woolTexture;
        private int woolTint = -1;
        private boolean undercoat;
    }
}

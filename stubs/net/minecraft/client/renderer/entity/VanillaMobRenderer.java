// Stand-in for the game's per-mob renderers: one plain ageable renderer (quadruped or humanoid cubes, adult and baby models) for vanilla mobs without their own.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.CatRenderState;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.SheepRenderState;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.entity.state.WolfRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;

public class VanillaMobRenderer extends AgeableMobRenderer<Mob, LivingEntityRenderState, VanillaMobRenderer.Model> {
    private static final Set<String> HUMANOID = Set.of("villager", "zombie", "zombie_villager", "skeleton", "piglin",
            "pillager", "vindicator", "witch", "wandering_trader", "husk", "drowned", "stray", "enderman", "evoker",
            "illusioner", "piglin_brute", "zombified_piglin", "wither_skeleton", "bogged");
    private final String kind;

    public VanillaMobRenderer(EntityRendererProvider.Context context, EntityType<?> type) {
        this(context, EntityType.getKey(type).getPath());
    }

    private VanillaMobRenderer(EntityRendererProvider.Context context, String kind) {
        // The baby model is the adult boxes scaled by half. The game's baby models are separate
        // layers with their own proportions.
        super(context, new Model(build(kind, 1f)), new Model(build(kind, 0.5f)), 0.5f);
        this.kind = kind;
    }

    public static final class Model extends EntityModel<LivingEntityRenderState> {
        public Model(ModelPart root) {
            super(root);
        }
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return switch (kind) {
            case "sheep" -> new SheepRenderState();
            case "villager", "zombie_villager" -> new VillagerRenderState();
            case "wolf" -> new WolfRenderState();
            case "cat" -> new CatRenderState();
            case "horse" -> new HorseRenderState();
            default -> new LivingEntityRenderState();
        };
    }

    @Override
    public void extractRenderState(Mob mob, LivingEntityRenderState state, float partialTick) {
        super.extractRenderState(mob, state, partialTick);
        // Only villager data is filled in. Sheep, wolf, cat and horse states keep their default
        // fields, while the game's renderers extract their type-specific data.
        if (state instanceof VillagerRenderState villager && mob instanceof Villager source) {
            villager.villagerData = source.getVillagerData();
        }
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return Identifier.withDefaultNamespace("textures/entity/" + kind + "/" + kind + ".png");
    }

    /**
     * Every mob gets either generic humanoid or generic quadruped boxes. The game's renderers use
     * each species' own baked model layers.
     */
    private static ModelPart build(String kind, float size) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        if (HUMANOID.contains(kind)) {
            parts.put("head", box(-4, -8, -4, 8, 8, 8, size).setPose(0, 0, 0, 0, 0, 0));
            parts.put("body", box(-4, 0, -2, 8, 12, 4, size).setPose(0, 0, 0, 0, 0, 0));
            parts.put("right_arm", box(-3, -2, -2, 4, 12, 4, size).setPose(-5 * size, 2 * size, 0, 0, 0, 0));
            parts.put("left_arm", box(-1, -2, -2, 4, 12, 4, size).setPose(5 * size, 2 * size, 0, 0, 0, 0));
            parts.put("right_leg", box(-2, 0, -2, 4, 12, 4, size).setPose(-1.9f * size, 12 * size, 0, 0, 0, 0));
            parts.put("left_leg", box(-2, 0, -2, 4, 12, 4, size).setPose(1.9f * size, 12 * size, 0, 0, 0, 0));
        } else {
            parts.put("head", box(-3, -4, -6, 6, 6, 8, size).setPose(0, 6 * size, -8 * size, 0, 0, 0));
            parts.put("body", box(-4, -10, -7, 8, 16, 6, size).setPose(0, 5 * size, 2 * size, (float) (Math.PI / 2), 0, 0));
            parts.put("right_hind_leg", box(-2, 0, -2, 4, 12, 4, size).setPose(-3 * size, 12 * size, 7 * size, 0, 0, 0));
            parts.put("left_hind_leg", box(-2, 0, -2, 4, 12, 4, size).setPose(3 * size, 12 * size, 7 * size, 0, 0, 0));
            parts.put("right_front_leg", box(-2, 0, -2, 4, 12, 4, size).setPose(-3 * size, 12 * size, -5 * size, 0, 0, 0));
            parts.put("left_front_leg", box(-2, 0, -2, 4, 12, 4, size).setPose(3 * size, 12 * size, -5 * size, 0, 0, 0));
        }
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart box(float x, float y, float z, float w, float h, float d, float size) {
        return new ModelPart(List.of(new ModelPart.Cube(x * size, y * size, z * size, (x + w) * size, (y + h) * size,
                (z + d) * size)), Map.of());
    }
}

/*
 * Works out what a mob's ragdoll should look like: its base texture plus overlay coats for sheep
 * wool, villager or zombie villager clothing, wolf and cat collars and horse markings. It asks the
 * mob's own renderer to extract a render state at the given partial tick and reads these details
 * from that state. Coats are added in that fixed order. Sheep wool also carries model parts
 * matched to the ragdoll's bones, built from a separately baked wool model. The baked wool models
 * and the part copies are kept in static caches and reused on every later call.
 */
package dev.fulton.motherbase.client;

import de.sarocesch.sarosmobragdoll.client.skeleton.Bone;

import dev.fulton.motherbase.client.mixin.AgeableRendererAccess;
import dev.fulton.motherbase.client.mixin.ModelPartAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.animal.sheep.SheepFurModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.CatRenderState;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.SheepRenderState;
import net.minecraft.client.renderer.entity.state.VillagerDataHolderRenderState;
import net.minecraft.client.renderer.entity.state.WolfRenderState;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.Markings;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.DyeColor;

public final class SarosLooks {

    /**
     * Only indexes 1 to 5 are read, because clothes clamps the villager level first; a level of 7
     * reads index 5 and a level of 0 reads index 1.
     */
    private static final String[] RANKS = {
        null, "stone", "iron", "gold", "emerald", "diamond"
    };

    /**
     * The color is an ARGB tint, where -1 (all bits set) is opaque white. Pieces is null for every
     * coat except sheep wool, where it is indexed in step with the bones list passed to of.
     */
    public record Coat(Identifier texture, int color, ModelPart[] pieces) {
    }

    public record Look(Identifier texture, List<Coat> coats) {
    }

    /**
     * Keyed by object identity. The keys come from the cached wool models, so the same source part
     * always gets back the same copy.
     */
    private static final Map<ModelPart, ModelPart> PIECES = new IdentityHashMap<>();

    /**
     * Baked lazily by wool() on first use and kept from then on.
     */
    private static SheepFurModel adultWool;
    private static SheepFurModel babyWool;

    private SarosLooks() {
    }

    /**
     * Falls back to the given texture with no coats when the renderer is not a living one, when it
     * returns no texture, or when any step throws a RuntimeException.
     */
    public static Look of(LivingEntity mob, List<Bone> bones, Identifier fallback, float partial) {
        try {
            EntityRenderer<?, ?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(mob);
            if (!(renderer instanceof LivingEntityRenderer living)) {
                return new Look(fallback, List.of());
            }
            LivingEntityRenderState state = living.createRenderState();
            // The state must be filled before the texture or any coat detail is read from it.
            living.extractRenderState(mob, state, partial);

            Identifier skin = living.getTextureLocation(state);
            List<Coat> coats = new ArrayList<>();

            if (state instanceof SheepRenderState sheep) {
                // The body model is picked to match the sheep's age so its part paths line up with
                // the wool model of the same age.
                sheep(sheep, modelFor(living, state.isBaby).root(), bones, coats);
            }
            if (state instanceof VillagerDataHolderRenderState villager) {
                String kind = EntityType.getKey(mob.getType()).getPath();
                // The registry path check keeps clothing to exactly these two mob types, even if
                // another render state carries villager data.
                if (kind.equals("villager") || kind.equals("zombie_villager")) {
                    clothes(villager.getVillagerData(), kind.equals("zombie_villager"), coats);
                }
            }
            if (state instanceof WolfRenderState wolf && wolf.collarColor != null) {
                coats.add(new Coat(Identifier.withDefaultNamespace("textures/entity/wolf/wolf_collar.png"),
                        dye(wolf.collarColor), null));
            }
            if (state instanceof CatRenderState cat && cat.collarColor != null) {
                coats.add(new Coat(Identifier.withDefaultNamespace("textures/entity/cat/cat_collar.png"),
                        dye(cat.collarColor), null));
            }
            // Plain horses with no markings get no overlay; markings() is never reached with NONE.
            if (state instanceof HorseRenderState horse && horse.markings != null
                    && horse.markings != Markings.NONE) {
                coats.add(new Coat(markings(horse.markings), -1, null));
            }
            return new Look(skin != null ? skin : fallback, coats);
        } catch (RuntimeException ex) {
            return new Look(fallback, List.of());
        }
    }

    /**
     * Prefers the adult or baby model held through the accessor. It falls back to the renderer's
     * current model when the accessor is missing or returns null.
     */
    public static EntityModel<?> modelFor(LivingEntityRenderer<?, ?, ?> living, boolean baby) {
        if (living instanceof AgeableRendererAccess ageable) {
            EntityModel<?> model = baby ? ageable.fulton$babyModel() : ageable.fulton$adultModel();
            if (model != null) {
                return model;
            }
        }
        return living.getModel();
    }

    private static void sheep(SheepRenderState sheep, ModelPart body, List<Bone> bones, List<Coat> coats) {
        // Sheared sheep show their bare skin, so no wool coat is added.
        if (sheep.isSheared) {
            return;
        }
        boolean baby = sheep.isBaby;
        ModelPart[] pieces = align(body, wool(baby).root(), bones);
        String file = baby ? "sheep_wool_baby.png" : "sheep_wool.png";
        coats.add(new Coat(Identifier.withDefaultNamespace("textures/entity/sheep/" + file),
                opaque(sheep.getWoolColor()), pieces));
    }

    private static void clothes(VillagerData data, boolean zombie, List<Coat> coats) {
        if (data == null) {
            return;
        }
        Holder<VillagerProfession> profession = data.profession();
        // Unemployed villagers and nitwits get no profession overlay.
        if (profession.is(VillagerProfession.NONE) || profession.is(VillagerProfession.NITWIT)) {
            return;
        }
        // A profession holder with no registry key yields an empty name, and then no coat is
        // added.
        String name = profession.unwrapKey()
                .map(key -> key.identifier().getPath())
                .orElse("");
        if (name.isEmpty()) {
            return;
        }
        String root = zombie ? "zombie_villager" : "villager";
        coats.add(new Coat(Identifier.withDefaultNamespace(
                "textures/entity/" + root + "/profession/" + name + ".png"), -1, null));
        String rank = RANKS[Mth.clamp(data.level(), 1, 5)];
        coats.add(new Coat(Identifier.withDefaultNamespace(
                "textures/entity/" + root + "/profession_level/" + rank + ".png"), -1, null));
    }

    private static Identifier markings(Markings markings) {
        // Any marking other than the three named cases uses the plain white file.
        String file = switch (markings) {
            case WHITE_FIELD -> "horse_markings_whitefield";
            case WHITE_DOTS -> "horse_markings_whitedots";
            case BLACK_DOTS -> "horse_markings_blackdots";
            default -> "horse_markings_white";
        };
        return Identifier.withDefaultNamespace("textures/entity/horse/" + file + ".png");
    }

    // Maps each bone to the coat part that sits at the same path in the coat model.
    private static ModelPart[] align(ModelPart body, ModelPart coat, List<Bone> bones) {
        // Each part is stored under its path of child names. A child named head under the root is
        // stored as root/head, so matching by path pairs parts at the same place in the two trees.
        Map<String, ModelPart> bodyNames = new HashMap<>();
        Map<String, ModelPart> coatNames = new HashMap<>();
        name(body, "root", bodyNames);
        name(coat, "root", coatNames);

        Map<ModelPart, ModelPart> matched = new IdentityHashMap<>();
        for (Map.Entry<String, ModelPart> entry : bodyNames.entrySet()) {
            ModelPart other = coatNames.get(entry.getKey());
            // Coat parts without cubes are left unmatched, so bones on them get null.
            if (other != null && !cubes(other).isEmpty()) {
                matched.put(entry.getValue(), piece(other));
            }
        }

        // Indexed like bones, with null wherever a bone has no part or no matching wool part.
        ModelPart[] pieces = new ModelPart[bones.size()];
        for (int index = 0; index < bones.size(); index++) {
            Bone bone = bones.get(index);
            if (bone.part != null) {
                // The lookup is by identity, so a bone's part must be the very object found in the
                // body tree passed in.
                pieces[index] = matched.get(bone.part);
            }
        }
        return pieces;
    }

    /**
     * Walks the whole tree depth first. Child names are unique within a parent, so no path repeats
     * within one tree.
     */
    private static void name(ModelPart part, String path, Map<String, ModelPart> out) {
        out.put(path, part);
        for (Map.Entry<String, ModelPart> child : ((ModelPartAccess) (Object) part).fulton$children().entrySet()) {
            name(child.getValue(), path + "/" + child.getKey(), out);
        }
    }

    /**
     * The copy keeps the source's cubes but has no children, so drawing it draws that one part and
     * not its subtree.
     */
    private static ModelPart piece(ModelPart source) {
        ModelPart cached = PIECES.get(source);
        if (cached == null) {
            cached = new ModelPart(cubes(source), Map.of());
            PIECES.put(source, cached);
        }
        return cached;
    }

    private static List<ModelPart.Cube> cubes(ModelPart part) {
        return ((ModelPartAccess) (Object) part).fulton$cubes();
    }

    /**
     * Each age is baked from its own model layer only once.
     */
    private static SheepFurModel wool(boolean baby) {
        if (baby) {
            if (babyWool == null) {
                babyWool = new SheepFurModel(Minecraft.getInstance().getEntityModels()
                        .bakeLayer(ModelLayers.SHEEP_BABY_WOOL));
            }
            return babyWool;
        }
        if (adultWool == null) {
            adultWool = new SheepFurModel(Minecraft.getInstance().getEntityModels()
                    .bakeLayer(ModelLayers.SHEEP_WOOL));
        }
        return adultWool;
    }

    private static int dye(DyeColor color) {
        return opaque(color.getTextureDiffuseColor());
    }

    // Gives full alpha to colors that carry none.
    private static int opaque(int color) {
        // Only colors with zero alpha are changed: 0x00FF8800 becomes 0xFFFF8800, while 0x80FF0000
        // keeps its half alpha.
        return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
    }
}

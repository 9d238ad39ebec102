// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the status effects the mod applies.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Effects sit as direct holders in a private map rather than Minecraft's mob effect registry, and
 * idOf gives an empty string for an unknown holder.
 */
public class MobEffects {
    private static final Map<String, Holder<MobEffect>> BY_ID = new LinkedHashMap<>();

    public static final Holder<MobEffect> SLOWNESS = register("slowness",
            new MobEffect("slowness").withModifier(Attributes.MOVEMENT_SPEED, -0.15,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> SPEED = register("speed",
            new MobEffect("speed").withModifier(Attributes.MOVEMENT_SPEED, 0.2,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect("fire_resistance"));

    private static Holder<MobEffect> register(String id, MobEffect effect) {
        Holder<MobEffect> holder = Holder.direct(effect);
        BY_ID.put("minecraft:" + id, holder);
        return holder;
    }

    public static String idOf(Holder<MobEffect> effect) {
        for (Map.Entry<String, Holder<MobEffect>> e : BY_ID.entrySet()) {
            if (e.getValue().equals(effect)) return e.getKey();
        }
        return "";
    }

    public static Holder<MobEffect> byId(String id) {
        return BY_ID.get(id);
    }
}

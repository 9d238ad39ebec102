// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a status effect, optionally changing one attribute.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final String name;
    private Holder<Attribute> attribute;
    private double amountPerLevel;
    private AttributeModifier.Operation operation;

    public MobEffect(String name) {
        this.name = name;
    }

    /**
     * Holds a single attribute modifier, and a second call replaces the first, unlike Minecraft,
     * where an effect can carry several.
     */
    MobEffect withModifier(Holder<Attribute> attribute, double amountPerLevel, AttributeModifier.Operation operation) {
        this.attribute = attribute;
        this.amountPerLevel = amountPerLevel;
        this.operation = operation;
        return this;
    }

    private Identifier modifierId() { return Identifier.withDefaultNamespace("effect." + name); }

    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        if (attribute == null) return;
        AttributeInstance instance = entity.getAttribute(attribute);
        instance.removeModifier(modifierId());
        instance.addTransientModifier(new AttributeModifier(modifierId(), amountPerLevel * (amplifier + 1), operation));
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        if (attribute != null) entity.getAttribute(attribute).removeModifier(modifierId());
    }
}

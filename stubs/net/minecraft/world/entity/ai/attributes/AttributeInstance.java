// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance: base value plus modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public double getBaseValue() { return baseValue; }
    /**
     * Only stores the value here; Minecraft's instance also marks itself dirty so the change gets
     * synced.
     */
    public void setBaseValue(double value) { this.baseValue = value; }

    public boolean hasModifier(Identifier id) { return modifiers.containsKey(id); }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public boolean removeModifier(Identifier id) {
        return modifiers.remove(id) != null;
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * m.amount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0 + m.amount();
        }
        return attribute.value().sanitizeValue(result);
    }
}

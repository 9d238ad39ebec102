// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute: a named value with a default and bounds.
package net.minecraft.world.entity.ai.attributes;

/**
 * Clamps values here, as only ranged attributes do in the game.
 */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() { return defaultValue; }
    public double sanitizeValue(double value) { return Double.isNaN(value) ? min : Math.clamp(value, min, max); }
}

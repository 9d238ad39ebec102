// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: the properties a block's states vary over.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    public StateDefinition(Collection<Property<?>> properties) {
        for (Property<?> property : properties) this.properties.put(property.getName(), property);
    }

    public Property<?> getProperty(String name) {
        return properties.get(name);
    }
}

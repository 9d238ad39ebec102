// Stand-in for Minecraft's sixteen-colour block families (concrete, terracotta) reached as Blocks.CONCRETE.orange() etc.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public final class ColorSet {
    static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    private final Map<String, Block> byColor = new LinkedHashMap<>();

    ColorSet(String suffix, Function<String, Block> register) {
        for (String color : COLORS) byColor.put(color, register.apply(color + "_" + suffix));
    }

    /**
     * Six getters for sixteen registered colours; Minecraft gives every colour its own Blocks
     * constant instead.
     */
    public Block white() { return byColor.get("white"); }
    public Block orange() { return byColor.get("orange"); }
    public Block yellow() { return byColor.get("yellow"); }
    public Block gray() { return byColor.get("gray"); }
    public Block lightGray() { return byColor.get("light_gray"); }
    public Block cyan() { return byColor.get("cyan"); }
}

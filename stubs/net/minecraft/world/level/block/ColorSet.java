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

    public Block white() { return byColor.get("white"); }
    public Block orange() { return byColor.get("orange"); }
    public Block magenta() { return byColor.get("magenta"); }
    public Block yellow() { return byColor.get("yellow"); }
    public Block lime() { return byColor.get("lime"); }
    public Block pink() { return byColor.get("pink"); }
    public Block gray() { return byColor.get("gray"); }
    public Block lightGray() { return byColor.get("light_gray"); }
    public Block cyan() { return byColor.get("cyan"); }
    public Block purple() { return byColor.get("purple"); }
    public Block blue() { return byColor.get("blue"); }
    public Block brown() { return byColor.get("brown"); }
    public Block green() { return byColor.get("green"); }
    public Block red() { return byColor.get("red"); }
    public Block black() { return byColor.get("black"); }
}

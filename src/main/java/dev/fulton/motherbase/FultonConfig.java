/*
 * Holds the mod's settings as public fields with defaults, including nested sound, mother-base and
 * recipe groups, and keeps one shared instance that get() returns. load() turns a fresh default
 * object into a JSON tree and overlays the file on it with a recursive merge. It then rebuilds the
 * instance from that tree with Gson and writes the merged tree back to disk. Nested objects are
 * merged key by key, while arrays and plain values from the file replace the default whole.
 */
package dev.fulton.motherbase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * config/fulton.json. On every load the file is merged over the defaults and
 * written back, so missing fields get their default values. If the file
 * cannot be read, the defaults are used.
 */
public final class FultonConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Directory holding the config file, "config" unless the loader sets it. */
    public static Path configDir = Path.of("config");

    private static Path path() {
        return configDir.resolve("fulton.json");
    }

    /**
     * Starts as defaults, so get() works even before load() runs. load() assigns a new object
     * rather than changing this one, so callers that kept an older reference still see the old
     * values.
     */
    private static FultonConfig instance = new FultonConfig();

    public int durability = 256;
    public int cooldownTicks = 30;
    public double extractBlocksPerSecond = 3.0;
    public double deployBlocksPerSecond = 4.0;
    public int extractionHeight = 28;
    public int inflateTicks = 36;
    public double sway = 0.45;
    public boolean failIfDamagedBeforeLiftoff = true;
    public int maxSimultaneous = 16;
    public boolean particles = true;
    public float soundVolume = 0.85f;
    /**
     * If the file has a blacklist, it replaces this whole list rather than adding to it, because
     * deepMerge only recurses into objects. The same holds for whitelist and the recipe patterns.
     */
    public List<String> blacklist = new ArrayList<>(List.of("minecraft:ender_dragon", "minecraft:wither", "minecraft:warden"));
    public List<String> whitelist = new ArrayList<>();
    public Sounds sounds = new Sounds();
    public MotherBaseSettings motherBase = new MotherBaseSettings();
    public Recipes recipes = new Recipes();

    public static final class Sounds {
        public String deploy = "minecraft:entity.phantom.flap";
        public String inflate = "minecraft:item.armor.equip_leather";
        public String ascend = "minecraft:item.elytra.flying";
        public String extract = "minecraft:entity.firework_rocket.launch";
        public String land = "minecraft:block.wool.place";
        public String pop = "minecraft:entity.firework_rocket.blast";
        public String recall = "minecraft:block.beacon.activate";
    }

    public static final class MotherBaseSettings {
        public boolean build = true;
        public boolean activities = true;
        public boolean fireResistance = true;
        public int activityIntervalTicks = 40;
        public int blocksPerTick = 8000;
        public int maxPresent = 100;
    }

    public static final class Recipes {
        public boolean applyConfigRecipes = true;
        public Shaped fultonDevice = Shaped.device();
        public Shaped deployTablet = Shaped.tablet();
    }

    public static final class Shaped {
        public List<String> pattern = new ArrayList<>();
        public Map<String, String> key = new LinkedHashMap<>();
        /**
         * FultonConfigRecipes raises a count below 1 to 1.
         */
        public int count = 1;

        public static Shaped device() {
            Shaped shaped = new Shaped();
            shaped.pattern.add(" S ");
            shaped.pattern.add("LWL");
            shaped.pattern.add(" I ");
            shaped.key.put("S", "minecraft:string");
            shaped.key.put("L", "minecraft:leather");
            shaped.key.put("W", "minecraft:white_wool");
            shaped.key.put("I", "minecraft:iron_ingot");
            return shaped;
        }

        public static Shaped tablet() {
            Shaped shaped = new Shaped();
            shaped.pattern.add("IGI");
            shaped.pattern.add("RER");
            shaped.pattern.add("III");
            shaped.key.put("I", "minecraft:iron_ingot");
            shaped.key.put("G", "minecraft:glass");
            shaped.key.put("R", "minecraft:redstone");
            shaped.key.put("E", "minecraft:emerald");
            return shaped;
        }
    }

    public static FultonConfig get() {
        return instance;
    }

    /** Called once from mod init. */
    public static void load() {
        try {
            // The defaults become a JSON tree. Keys from the file are merged into it, so every
            // field the file lacks keeps its default value.
            JsonObject base = GSON.toJsonTree(new FultonConfig()).getAsJsonObject();
            if (Files.exists(path())) {
                // Malformed JSON throws here and goes to the catch. In that case the file is left
                // as it was and the defaults are used.
                JsonElement read = JsonParser.parseString(Files.readString(path()));
                // A file holding an array or a bare value is ignored, which leaves the pure
                // defaults. It is still overwritten with them below.
                if (read.isJsonObject()) {
                    deepMerge(base, read.getAsJsonObject());
                }
            }
            instance = GSON.fromJson(base, FultonConfig.class);
            if (instance == null) {
                instance = new FultonConfig();
            }
            // The merged tree is written back, so an older file gains any fields it lacked.
            // Unknown keys from the file stay in it too, because deepMerge copies every key.
            Files.createDirectories(path().getParent());
            Files.writeString(path(), GSON.toJson(base));
        } catch (IOException | RuntimeException exception) {
            // Any failure, including one field of the wrong type such as a string for durability,
            // drops every value from the file, not just the bad one. It also leaves the file
            // unwritten.
            FultonMod.LOG.error("Could not read config/fulton.json, using defaults", exception);
            instance = new FultonConfig();
        }
    }

    /**
     * Example: defaults {motherBase:{build:true,maxPresent:100}} merged with the file
     * {motherBase:{maxPresent:50}} give {motherBase:{build:true,maxPresent:50}}. If the file held
     * motherBase: 5 instead, the number would replace the whole object.
     */
    private static void deepMerge(JsonObject base, JsonObject over) {
        for (Map.Entry<String, JsonElement> entry : over.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject() && base.has(entry.getKey()) && base.get(entry.getKey()).isJsonObject()) {
                deepMerge(base.getAsJsonObject(entry.getKey()), value.getAsJsonObject());
            } else {
                base.add(entry.getKey(), value);
            }
        }
    }
}

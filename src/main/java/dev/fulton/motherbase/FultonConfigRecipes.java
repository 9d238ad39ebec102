/*
 * Turns the recipe section of the config into a datapack in the world's datapacks folder: pack
 * metadata plus two shaped crafting recipes. It then finds that pack in the server's pack
 * repository and enables it with a resource reload. install runs when the server starts, and a
 * static flag limits it to one attempt per JVM. It is skipped when the config turns it off or the
 * fulton.autotest system property is true. Any I/O or runtime failure is logged as a warning.
 */
package dev.fulton.motherbase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelResource;

public final class FultonConfigRecipes {
    /**
     * Static and never reset, so a second world opened in the same process has the pack neither
     * written nor enabled.
     */
    private static boolean attempted;

    private FultonConfigRecipes() {}

    public static void install(MinecraftServer server) {
        FultonConfig.Recipes recipes = FultonConfig.get().recipes;
        if (recipes == null || !recipes.applyConfigRecipes || attempted
                || Boolean.getBoolean("fulton.autotest"))
            return;
        // Set before the try, so a failed attempt is not retried either.
        attempted = true;
        try {
            Path root = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve("fulton_config");
            Path recipeDir = root.resolve("data").resolve("fulton").resolve("recipe");
            Files.createDirectories(recipeDir);
            // The files are rewritten on every first attempt, so the current config replaces any
            // copy the pack held before.
            Files.writeString(root.resolve("pack.mcmeta"), """
                    {
                      "pack": {
                        "description": "Fulton recipes from config/fulton.json",
                        "min_format": 121,
                        "max_format": 121
                      }
                    }
                    """);
            Files.writeString(recipeDir.resolve("fulton_device.json"),
                    shaped("fulton:fulton_device", recipes.fultonDevice));
            Files.writeString(recipeDir.resolve("deploy_tablet.json"),
                    shaped("fulton:deploy_tablet", recipes.deployTablet));

            PackRepository repository = server.getPackRepository();
            // Rescans the pack sources so that the pack just written shows up among the available
            // ids.
            repository.reload();
            String packId = null;
            for (String id : repository.getAvailableIds()) {
                // Matched by substring because the repository id carries a source prefix. The
                // first available id containing fulton_config is taken.
                if (id.contains("fulton_config")) {
                    packId = id;
                    break;
                }
            }
            if (packId == null) {
                FultonMod.LOG.info("Fulton recipe pack was written but not picked up yet. It will apply next launch.");
                return;
            }
            Collection<String> selected = repository.getSelectedIds();
            // Already enabled from an earlier launch: no reload is triggered, so freshly written
            // recipe files take effect at the next reload or launch.
            if (selected.contains(packId))
                return;
            ArrayList<String> next = new ArrayList<>(selected);
            next.add(packId);
            repository.setSelected(next);
            // Reloads with the new selection so the recipes apply in this session.
            server.reloadResources(repository.getSelectedIds());
            FultonMod.LOG.info("Enabled Fulton config recipe pack {}", packId);
        } catch (IOException | RuntimeException exception) {
            FultonMod.LOG.warn("Could not install the config recipe pack. Jar recipes still work.", exception);
        }
    }

    /**
     * Builds the crafting_shaped JSON. A null Shaped, pattern or key gives an empty array or
     * object, and the count is raised to at least 1, so 0 or -3 becomes 1.
     */
    private static String shaped(String result, FultonConfig.Shaped shaped) {
        JsonObject root = new JsonObject();
        root.addProperty("type", "minecraft:crafting_shaped");
        JsonArray pattern = new JsonArray();
        if (shaped != null && shaped.pattern != null)
            shaped.pattern.forEach(pattern::add);
        root.add("pattern", pattern);
        JsonObject key = new JsonObject();
        if (shaped != null && shaped.key != null)
            shaped.key.forEach(key::addProperty);
        root.add("key", key);
        JsonObject output = new JsonObject();
        output.addProperty("id", result);
        output.addProperty("count", shaped == null ? 1 : Math.max(1, shaped.count));
        root.add("result", output);
        return root.toString();
    }
}

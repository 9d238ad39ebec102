// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: where the game and config directories are.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    /** The game directory; the launcher may set it before entrypoints run. */
    public Path gameDir = Path.of(".");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}

// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer: the "main" entrypoint the launcher calls once.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}

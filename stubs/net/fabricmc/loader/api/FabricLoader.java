package net.fabricmc.loader.api;

public class FabricLoader {
}

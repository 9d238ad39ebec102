package net.fabricmc.fabric.api.client.rendering.v1;

public class EntityRendererRegistry {
}

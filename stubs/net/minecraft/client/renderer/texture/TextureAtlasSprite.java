// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: an atlas sprite (only passed as null by the mod).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}

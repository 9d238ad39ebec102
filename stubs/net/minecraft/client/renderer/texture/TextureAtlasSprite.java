// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: an atlas sprite name (only passed as null by the mod).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier name;

    public TextureAtlasSprite(Identifier name) {
        this.name = name;
    }

    public Identifier contents() {
        return name;
    }
}

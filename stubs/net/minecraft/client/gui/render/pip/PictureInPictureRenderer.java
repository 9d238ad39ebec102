package net.minecraft.client.gui.render.pip;

public class PictureInPictureRenderer {
}

package net.minecraftforge.api.distmarker;

public class Dist {
}

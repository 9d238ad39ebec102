package net.minecraftforge.fml.common;

public class Mod {
}

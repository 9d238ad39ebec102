package net.minecraft.resources;

public class Identifier {
}

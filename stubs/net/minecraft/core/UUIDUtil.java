package net.minecraft.core;

public class UUIDUtil {
}

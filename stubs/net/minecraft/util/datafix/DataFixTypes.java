package net.minecraft.util.datafix;

public class DataFixTypes {
}

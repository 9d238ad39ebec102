package net.minecraft.util;

public class Prediction {
}

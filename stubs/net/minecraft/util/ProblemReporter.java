package net.minecraft.util;

public class ProblemReporter {
}

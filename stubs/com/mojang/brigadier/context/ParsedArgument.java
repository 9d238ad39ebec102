// Stand-in for brigadier's com.mojang.brigadier.context.ParsedArgument: a parsed value and where it was.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T result) {
}

// Stand-in for brigadier's com.mojang.brigadier.ParseResults: the outcome of parsing command text.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record ParseResults<S>(String input, CommandContextBuilder<S> context, CommandSyntaxException error) {
}

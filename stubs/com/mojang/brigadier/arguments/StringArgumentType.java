package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** Stand-in for Brigadier's string argument: one word, or a double-quoted string. */
public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType string() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) {
        // Takes any word unchecked and strips quotes without escape handling, unlike Brigadier.
        return word.matches("\".*\"") ? word.substring(1, word.length() - 1) : word;
    }
}

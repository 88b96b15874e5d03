package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's refusal of an input line. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}

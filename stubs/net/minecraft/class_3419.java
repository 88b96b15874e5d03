package net.minecraft;

/** Stand-in for Minecraft's sound categories: the one the mod plays in. */
public enum class_3419 {
    field_15250
}

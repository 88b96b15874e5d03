package net.minecraft;

/** Stand-in for Minecraft's sound constants: the experience-orb pickup sound only. */
public final class class_3417 {
    public static final class_3414 field_14627 =
            class_7923.field_41172.method_63535(class_2960.method_12829("entity.experience_orb.pickup"));
}

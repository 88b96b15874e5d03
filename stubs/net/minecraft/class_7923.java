package net.minecraft;

/** Stand-in for Minecraft's built-in registries: only sounds, a few vanilla ids. */
public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2378<>();

    static {
        for (String name : new String[] {"entity.experience_orb.pickup", "entity.player.levelup", "block.note_block.bell"}) {
            class_2960 id = class_2960.method_12829(name);
            field_41172.register(id, new class_3414(id));
        }
    }
}

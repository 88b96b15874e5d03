package net.minecraft;

/** Stand-in for Minecraft's online player: prints what it is sent. */
public class class_3222 {
    public final String name;
    public final class_3244 field_13987;

    public class_3222(String name, class_3324 players) {
        this.name = name;
        this.field_13987 = new class_3244(this, players);
    }

    /**
     * Ignores the category and prints; Minecraft sends the player a sound packet.
     */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        System.out.println("[sound to " + name + "] " + sound.id() + " volume " + volume + " pitch " + pitch);
    }

    public void tell(class_2561 message) {
        System.out.println("[to " + name + "] " + message);
    }
}

package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's player manager. */
public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /**
     * Ignores overlay, which in Minecraft shows the message above the hotbar instead of in chat.
     */
    public void method_43514(class_2561 message, boolean overlay) {
        System.out.println("[Server] " + message);
        for (class_3222 p : players) {
            p.tell(message);
        }
    }

    public List<class_3222> method_14571() {
        return players;
    }
}

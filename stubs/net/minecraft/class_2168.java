package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's command source: the console (player null) or an online player. */
public class class_2168 {
    private final int level;
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(int level, MinecraftServer server, class_3222 player) {
        this.level = level;
        this.server = server;
        this.player = player;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /**
     * broadcastToOps is ignored in this stub; Minecraft also relays such feedback to other
     * operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (player == null) {
            System.out.println("[Server] " + feedback.get());
        } else {
            player.tell(feedback.get());
        }
    }
}

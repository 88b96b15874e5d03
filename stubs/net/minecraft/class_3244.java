package net.minecraft;

/** Stand-in for Minecraft's player connection. */
public class class_3244 {
    private final class_3222 player;
    private final class_3324 players;

    public class_3244(class_3222 player, class_3324 players) {
        this.player = player;
        this.players = players;
    }

    /**
     * Closes no connection; it only prints and removes the player from the list.
     */
    public void method_52396(class_2561 reason) {
        System.out.println("[kicked " + player.name + "] " + reason);
        players.method_14571().remove(player);
    }
}

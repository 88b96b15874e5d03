package net.minecraft.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

/** Stand-in for Minecraft's server: one server thread, the online players, stopping. */
public class MinecraftServer {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private final class_3324 players = new class_3324();
    private volatile boolean stopping;

    public MinecraftServer(String... names) {
        for (String name : names) {
            players.method_14571().add(new class_3222(name, players));
        }
    }

    public void execute(Runnable task) {
        thread.execute(task);
    }

    public class_3324 method_3760() {
        return players;
    }

    /**
     * Ignores waitForShutdown, which in Minecraft makes the call wait for the server thread to
     * finish.
     */
    public void method_3747(boolean waitForShutdown) {
        stopping = true;
        thread.shutdown();
    }

    public boolean method_3750() {
        return stopping;
    }

    public void awaitStop() throws InterruptedException {
        thread.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
    }
}

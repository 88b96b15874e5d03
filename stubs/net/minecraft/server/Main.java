package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Stand-in for a dedicated server with Fabric Loader: loads the entrypoints of fabric.mod.json,
 * starts with the players named in args and runs console lines until the mod stops the server.
 * With the single argument datagen it runs data generation instead.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        if (args.length == 1 && args[0].equals("datagen")) {
            FabricDataGenerator generator = new FabricDataGenerator();
            for (Object e : entrypoints("fabric-datagen")) {
                ((DataGeneratorEntrypoint) e).onInitializeDataGenerator(generator);
            }
            System.out.println("Data generation: " + generator.packs + " pack(s) created, nothing generated");
            return;
        }
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        MinecraftServer server = start(dispatcher, args);
        Thread console = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) {
                String line = in.nextLine().trim();
                server.execute(() -> run(dispatcher, server, line));
            }
        });
        console.setDaemon(true);
        console.start();
        server.awaitStop();
        System.out.println("Server stopped");
        System.exit(0);
    }

    /** Initializes the main entrypoints, then fires command registration and server start. */
    public static MinecraftServer start(CommandDispatcher<class_2168> dispatcher, String... players) throws Exception {
        // Makes new entrypoint instances on every call, while Fabric Loader initializes each main
        // entrypoint once per launch; earlier listeners also stay in the static events.
        for (Object e : entrypoints("main")) {
            ((ModInitializer) e).onInitialize();
        }
        MinecraftServer server = new MinecraftServer(players);
        CommandRegistrationCallback.EVENT.listeners.forEach(l -> l.register(dispatcher, null, null));
        ServerLifecycleEvents.SERVER_STARTED.listeners.forEach(l -> l.onServerStarted(server));
        return server;
    }

    /** Runs a line as the console (level 4), or "@Name command" as that player (level 0). */
    public static void run(CommandDispatcher<class_2168> dispatcher, MinecraftServer server, String line) {
        class_3222 player = null;
        if (line.startsWith("@")) {
            String name = line.split(" ")[0].substring(1);
            player = server.method_3760().method_14571().stream()
                    .filter(p -> p.name.equals(name)).findFirst().orElse(null);
            if (player == null) {
                System.out.println("No online player " + name);
                return;
            }
            line = line.substring(name.length() + 1).trim();
        }
        class_2168 source = new class_2168(player == null ? 4 : 0, server, player);
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9226(() -> class_2561.method_43470(e.getMessage()), false);
        }
    }

    private static List<Object> entrypoints(String kind) throws Exception {
        List<Object> created = new ArrayList<>();
        try (InputStreamReader r = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"))) {
            for (JsonElement name : JsonParser.parseReader(r).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                // Takes each entry as a plain class name with a no-argument constructor; Fabric
                // Loader also accepts object entries with a language adapter and member references
                // such as Class::field.
                created.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return created;
    }
}

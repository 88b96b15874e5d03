/*
 * Exercises the mod end to end through the launcher in Main: each test starts a server with the
 * single player Alice, sends console or "@Alice" lines through Main.run on the server thread, and
 * asserts on everything printed to System.out, which setUp captures in a buffer. The config file
 * sits under the working directory, and start deletes or rewrites it before each launch, so a test
 * sees only the config it sets up. The events keep their listeners in static lists, so start
 * clears them before each launch; only the mod instance created for that launch then answers
 * commands and server start. Restart tests wait for the server executor to terminate, which
 * happens only when the mod stops the server.
 */
package net.fenlavia.classicrestart;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the mod as the launcher joins it, in target/run, and reads what it prints. */
class CRestartModTest {
    /**
     * Relative path, resolved against the working directory the tests run in.
     */
    private static final Path CFG = Path.of("config/classicrestart.json");
    /**
     * Only a prefix of the printed line, because the player also prints volume and pitch after the
     * sound id.
     */
    private static final String ORB = "[sound to Alice] minecraft:entity.experience_orb.pickup";
    /**
     * Holds all output since setUp, including server start; only autoDelay and the warning test
     * reset it, so most assertions search the whole test's output.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Set by start, so every test that calls run or restart must call start first.
     */
    private CommandDispatcher<class_2168> dispatcher;
    private MinecraftServer server;

    @BeforeEach
    void setUp() {
        // Autoflush makes each println land in the buffer at once, so the test thread can read
        // what the server thread wrote.
        System.setOut(new PrintStream(out, true, UTF_8));
    }

    /** Starts a server with Alice online on the given config file, or none. */
    private void start(String cfgJson) throws Exception {
        Files.deleteIfExists(CFG);
        if (cfgJson != null) {
            Files.createDirectories(CFG.getParent());
            Files.writeString(CFG, cfgJson);
        }
        // Main.start creates a new mod instance that registers new listeners; without clearing,
        // listeners from earlier tests, bound to earlier servers, would also run.
        ServerLifecycleEvents.SERVER_STARTED.listeners.clear();
        CommandRegistrationCallback.EVENT.listeners.clear();
        dispatcher = new CommandDispatcher<>();
        server = Main.start(dispatcher, "Alice");
    }

    private String run(String line) throws Exception {
        // Runs the line as a task on the server's single thread and get() waits for it, so the
        // reply is already in the buffer when it is read.
        CompletableFuture.runAsync(() -> Main.run(dispatcher, server, line), server::execute).get();
        return out.toString(UTF_8);
    }

    private String restart(int seconds) throws Exception {
        run("crestart restart " + seconds);
        // awaitStop returns only once the server executor has terminated after the stop; the
        // 10-second limit makes a countdown that never stops the server fail the test.
        assertTimeoutPreemptively(Duration.ofSeconds(10), server::awaitStop);
        return out.toString(UTF_8);
    }

    private long autoDelay(ZonedDateTime at) throws Exception {
        // Cleared first so the regex finds the delay in this command's reply and not in an earlier
        // one.
        out.reset();
        // Formats the time as HH.MM, for example 6:05 becomes "06.05", dropping the seconds.
        Matcher m = Pattern.compile("in (\\d+) seconds").matcher(run(String.format("crestart autores %02d.%02d",
                at.getHour(), at.getMinute())));
        assertTrue(m.find());
        return Long.parseLong(m.group(1));
    }

    @Test
    void restartWarnsKicksAndStops() throws Exception {
        start(null);
        String log = restart(3);
        // For "restart 3" the output holds, in this order, the 2-second warning, the sound, the
        // 1-second warning and the restart message; the next assertion checks that no 3-second
        // warning is printed.
        assertTrue(log.matches("(?s).*Restart in 2 seconds!.*" + Pattern.quote(ORB)
                + ".*Restart in 1 seconds!.*Server is restarting\\.\\.\\..*"), log);
        assertFalse(log.contains("Restart in 3"), log);
        assertTrue(log.contains("[kicked Alice] §c§lСервер перезагружается!\n§eПодключайтесь через минуту"), log);
        // Kicking Alice removed her from the online list.
        assertTrue(server.method_3760().method_14571().isEmpty());
    }

    @Test
    void cancelStopsPendingRestartThenReportsNone() throws Exception {
        start(null);
        run("crestart restart 3");
        assertTrue(run("crestart cancel").contains("[Server] §cScheduled restart cancelled."));
        // Waits past the 3-second delay, so a countdown that was still running would have printed
        // a warning or stopped the server.
        Thread.sleep(3500);
        assertFalse(out.toString(UTF_8).contains("Restart in") || server.method_3750());
        // endsWith proves this reply is the last thing printed, with nothing from a countdown
        // after it.
        assertTrue(run("crestart cancel").endsWith("[Server] §eNo active restart.\n"));
    }

    @Test
    void autoresSavesValidTimeOnly() throws Exception {
        start(null);
        run("crestart autores 06.30");
        String saved = Files.readString(CFG);
        assertTrue(saved.contains("\"autoRestartTime\": \"06.30\""), saved);
        // 25.99 is refused, and the next line checks the file is byte for byte what the valid
        // 06.30 saved.
        assertTrue(run("crestart autores 25.99").contains("[Server] §cInvalid time format!"));
        assertEquals(saved, Files.readString(CFG));
    }

    @Test
    void reloadUsesEditedMessage() throws Exception {
        start(null);
        // start(null) has just written the default file; this edits the no-restart message on disk
        // before the reload.
        Files.writeString(CFG, Files.readString(CFG).replace("§eNo active restart.", "Nothing pending"));
        run("crestart reload");
        // The reload confirmation comes first, then cancel answers with the edited text, so cancel
        // uses the reloaded value.
        assertTrue(run("crestart cancel").endsWith("[Server] §aConfig reloaded.\n[Server] Nothing pending\n"));
    }

    @Test
    void dailyRestartDelayInMoscowTime() throws Exception {
        start(null);
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/Moscow"));
        long ahead = autoDelay(now.plusMinutes(5));
        // The target is rounded down to the minute, so up to 59 seconds can be lost: at 10:00:30
        // the target 10:05 gives 270 seconds, inside 240 to 300.
        assertTrue(ahead >= 240 && ahead <= 300, "delay " + ahead);
        long passed = autoDelay(now.minusMinutes(1));
        // A minute already past rolls to the next day: at 10:00:30 the target 09:59 is 86400 - 90
        // = 86310 seconds away.
        assertTrue(passed >= 86400 - 120 && passed <= 86400 - 60, "delay " + passed);
    }

    @Test
    void configLoading() throws Exception {
        start(null);
        assertTrue(Files.readString(CFG).contains("\"soundWarnings\": \"30,15,10,5,4,3,2,1\""));
        // After a launch with only "restarting" set to "edited", the file holds the default
        // restarting text instead.
        start("{\"restarting\": \"edited\"}");
        assertTrue(Files.readString(CFG).contains("\"restarting\": \"§cServer is restarting...\""));
        // An empty file is left empty, and the mod still answers with the default message.
        start("");
        assertEquals("", Files.readString(CFG));
        assertTrue(run("crestart cancel").contains("[Server] §eNo active restart."));
    }

    @Test
    void dataGenerationCreatesOnePack() throws Exception {
        // Runs only the datagen entrypoints; no server is started in this test.
        Main.main(new String[] {"datagen"});
        assertTrue(out.toString(UTF_8).contains("1 pack(s) created"));
    }

    @Test
    void refusedCommands() throws Exception {
        start(null);
        // Alice, at level 0, does not see crestart at all, and 2 and 3601 are refused by the
        // integer argument's range; the last checks prove that none of the three lines ran a
        // command.
        String log = run("@Alice crestart cancel") + run("crestart restart 2") + run("crestart restart 3601");
        assertTrue(log.contains("[to Alice] Unknown command") && log.contains("found 2")
                && log.contains("found 3601") && !log.contains("No active") && !log.contains("Scheduled"), log);
    }

    @Test
    void secondRestartReplacesPendingOne() throws Exception {
        start(null);
        run("crestart restart 3");
        String log = restart(4);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches: one match gives two pieces. Exactly one means the replaced countdown
        // printed no 2-second warning of its own.
        assertEquals(1, log.split("\\[Server] §eRestart in 2 seconds!", -1).length - 1, log);
        assertTrue(log.contains("Restart in 3 seconds!"), log);
    }

    @Test
    void warningListsAndSoundFallBack() throws Exception {
        // The blank entry in "1, ,2" is skipped and warnings are printed only at 2 and 1; the
        // unknown sound id falls back to the orb sound.
        start("{\"warning\": \"w{time}\", \"textWarnings\": \"1, ,2\", \"warningSound\": \"minecraft:no.such\"}");
        String log = restart(4);
        assertTrue(log.contains("w2") && log.contains("w1") && !log.contains("w3") && log.contains(ORB), log);
        // Cleared so the second run's assertions see only its own output.
        out.reset();
        // With the entry "x" the list still gives a warning at 3, which is not in the list, and
        // "Bad Sound!" is not a valid id, so the orb sound plays again.
        start("{\"warning\": \"w{time}\", \"textWarnings\": \"2,x\", \"warningSound\": \"Bad Sound!\"}");
        log = restart(4);
        assertTrue(log.contains("w3") && log.contains(ORB), log);
    }
}

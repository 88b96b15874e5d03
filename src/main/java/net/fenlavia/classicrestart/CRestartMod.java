/*
 * Runs countdowns toward a call to method_3747(false), started either by an operator command or
 * once a day at a configured time of day in the Europe/Moscow zone. Settings live in a JSON file:
 * loadCfg reads it, creating it with defaults when it is missing, and saveCfg writes it back.
 * scheduleRestart owns the timer field. It drops any earlier countdown, queues one task per
 * warning second plus a final task, and each task hands its work to srv.execute. scheduleAuto owns
 * autoTimer, and its task calls scheduleRestart with 60 seconds, while triggered blocks a second
 * firing for GRACE_PERIOD seconds.
 */
package net.fenlavia.classicrestart;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class CRestartMod implements ModInitializer {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, resolved against the process working directory; loadCfg creates the parent
     * folder when the file is absent.
     */
    private static final File CFG_FILE = new File("config/classicrestart.json");
    /**
     * autoRestartTime is read in this zone whatever the host clock's zone is, so "06.30" means
     * 06:30 in Moscow.
     */
    private static final ZoneId MSK = ZoneId.of("Europe/Moscow");
    /**
     * Seconds; used both as the window after the target in which scheduleAuto moves to the next
     * day and as how long triggered stays set after a firing.
     */
    private static final int GRACE_PERIOD = 120;

    /**
     * Static and set only when SERVER_STARTED fires; the daily task returns early while it is
     * still null.
     */
    private static MinecraftServer server;
    /**
     * Non-null only while a countdown is pending; manual and daily countdowns share it, so
     * starting or cancelling one affects the other.
     */
    private Timer timer;
    private Timer autoTimer;
    private Config cfg;

    /**
     * Written from timer threads and cleared either by a delayed daemon task or by scheduleAuto
     * inside the grace window.
     */
    private boolean triggered;

    @Override
    public void onInitialize() {
        // Every command handler reads cfg, so it must be loaded before commands can run.
        loadCfg();
        // scheduleAuto needs the server reference, so the daily timer is first armed only once the
        // server has started.
        ServerLifecycleEvents.SERVER_STARTED.register(srv -> {
            server = srv;
            scheduleAuto();
        });
        regCommands();
    }

    private void regCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("crestart")
                    .requires(source -> source.method_9259(4))
                    .then(class_2170.method_9247("restart")
                            .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(3, 3600))
                                    .executes(ctx -> {
                                        // The argument type already limits the value to 3..3600,
                                        // so sec is never below 3.
                                        int sec = IntegerArgumentType.getInteger(ctx, "seconds");
                                        MinecraftServer srv = ctx.getSource().method_9211();

                                        scheduleRestart(srv, sec);

                                        // Uses the JVM default zone, not MSK; for example, sec =
                                        // 90 at 12:00:00 prints "12:01:30".
                                        LocalTime time = LocalTime.now().plusSeconds(sec);
                                        String msg = cfg.restartScheduled
                                                .replace("{seconds}", String.valueOf(sec))
                                                .replace("{time}", time.format(DateTimeFormatter.ofPattern("HH:mm:ss")));

                                        srv.method_3760().method_43514(class_2561.method_43470(msg), false);
                                        return 1;
                                    })
                            )
                    )
                    .then(class_2170.method_9247("autores")
                            .then(class_2170.method_9244("time", StringArgumentType.string())
                                    .executes(ctx -> {
                                        String time = StringArgumentType.getString(ctx, "time");

                                        try {
                                            // The parse only validates, and the raw string is what
                                            // gets stored; "HH" wants two digits, so "6.30" fails
                                            // while "06.30" passes.
                                            LocalTime.parse(time, DateTimeFormatter.ofPattern("HH.mm"));

                                            // Persisted before rescheduling, so the new time
                                            // survives a later reload.
                                            cfg.autoRestartTime = time;
                                            saveCfg();
                                            scheduleAuto();

                                            String msg = cfg.autoRestartSet.replace("{time}", time);
                                            ctx.getSource().method_9211().method_3760()
                                                    .method_43514(class_2561.method_43470(msg), false);
                                        } catch (Exception e) {
                                            // A bad format is reported only to the command source.
                                            ctx.getSource().method_9226(() ->
                                                    class_2561.method_43470(cfg.invalidTimeFormat), false);
                                        }
                                        return 1;
                                    })
                            )
                    )
                    .then(class_2170.method_9247("cancel")
                            .executes(ctx -> {
                                // Only the countdown timer is stopped; autoTimer stays armed for
                                // the next day.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    ctx.getSource().method_9211().method_3760().method_43514(
                                            class_2561.method_43470(cfg.cancelled), false);
                                } else {
                                    ctx.getSource().method_9226(() ->
                                            class_2561.method_43470(cfg.noActiveRestart), false);
                                }
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("reload")
                            .executes(ctx -> {
                                // Pending countdown tasks read cfg when they run, so they pick up
                                // reloaded messages, but their warning seconds were fixed when
                                // they were scheduled.
                                loadCfg();
                                scheduleAuto();
                                ctx.getSource().method_9226(() ->
                                        class_2561.method_43470(cfg.configReloaded), false);
                                return 1;
                            })
                    )
            );
        });
    }

    private void scheduleRestart(MinecraftServer srv, int sec) {
        // A new countdown replaces any pending one, and the old Timer's queued warnings are
        // discarded with it.
        cancelRestart();
        timer = new Timer();

        // Both lists come back sorted in descending order.
        List<Integer> textTimes = parseTimesList(cfg.textWarnings);
        List<Integer> soundTimes = parseTimesList(cfg.soundWarnings);

        for (int at : textTimes) {
            // Only warnings strictly before the deadline are queued; with sec = 30 and the default
            // list, 120, 60 and 30 are skipped, 20 fires after 10 s and 1 fires after 29 s.
            if (sec > at) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread passes the work to the server through srv.execute
                        // instead of acting from the timer thread.
                        srv.execute(() -> {
                            String msg = cfg.warning.replace("{time}", String.valueOf(at));
                            srv.method_3760().method_43514(class_2561.method_43470(msg), false);

                            // A sound is played only on seconds that are also text warnings, so a
                            // value listed only in soundWarnings never plays.
                            if (soundTimes.contains(at)) {
                                class_3414 sound = getSound(cfg.warningSound);
                                for (class_3222 p : srv.method_3760().method_14571()) {
                                    p.method_17356(sound, class_3419.field_15250, cfg.soundVolume, cfg.soundPitch);
                                }
                            }
                        });
                    }
                }, (sec - at) * 1000L);
            }
        }

        // The final task fires at exactly sec seconds, after every queued warning.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                srv.execute(() -> {

                    srv.method_3760().method_43514(class_2561.method_43470(cfg.restarting), false);

                    class_2561 kickMsg = class_2561.method_43470(cfg.kickMessage);
                    // Iterates over an array copy, so changes to the returned list during the loop
                    // do not affect the iteration.
                    for (class_3222 p : srv.method_3760().method_14571().toArray(new class_3222[0])) {
                        p.field_13987.method_52396(kickMsg);
                    }

                    // Cancelled before method_3747: its thread ends, a later cancel finds none.
                    cancelRestart();
                    srv.method_3747(false);
                });
            }
        }, sec * 1000L);
    }

    /**
     * Called at server start, after autores and after reload; each call replaces the previous
     * daily timer with a single one-shot task.
     */
    private void scheduleAuto() {
        if (autoTimer != null) {
            autoTimer.cancel();
            autoTimer = null;
        }

        // An empty or null time disables the daily restart; the old timer has already been
        // cancelled above.
        if (cfg.autoRestartTime == null || cfg.autoRestartTime.isEmpty()) {
            return;
        }

        try {
            LocalTime target = LocalTime.parse(cfg.autoRestartTime, DateTimeFormatter.ofPattern("HH.mm"));
            ZonedDateTime now = ZonedDateTime.now(MSK);
            // Keeps today's date and zone and sets the time of day to target, with zero seconds.
            ZonedDateTime next = now.with(target);

            // Just past today's target time: wait for tomorrow's instead
            long fromTarget = ChronoUnit.SECONDS.between(next, now);
            // Example with target 06.30: at 06:31:00, fromTarget is 60, so next becomes tomorrow
            // and triggered is cleared; at 06:35, fromTarget is 300 and the else branch also picks
            // tomorrow; at 06:00, fromTarget is negative and today is kept.
            if (fromTarget >= 0 && fromTarget <= GRACE_PERIOD) {
                next = next.plusDays(1);
                triggered = false;
            } else if (next.isBefore(now)) {
                next = next.plusDays(1);
            }

            // Whole seconds, with any fractional part dropped.
            long delay = ChronoUnit.SECONDS.between(now, next);

            // Daemon, so a spent timer does not hold the process after a stop.
            autoTimer = new Timer(true);
            autoTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Skips the firing while the server reference is unset or method_3750()
                    // returns true.
                    if (server == null || server.method_3750()) {
                        return;
                    }

                    // Blocks a second firing while an earlier one is still within GRACE_PERIOD.
                    if (triggered) {
                        return;
                    }

                    triggered = true;

                    // The countdown is fixed at 60 seconds, so with the default lists the 120 and
                    // 60 warnings are skipped and the first one shown is 30.
                    server.execute(() -> scheduleRestart(server, 60));

                    // A separate daemon timer clears triggered 120 seconds later, which outlasts
                    // the 60-second countdown.
                    Timer t = new Timer(true);
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            triggered = false;
                        }
                    }, GRACE_PERIOD * 1000L);
                }
            }, delay * 1000L);

            System.out.println("[ClassicRestart] " + cfg.autoRestartScheduled
                    .replace("{time}", cfg.autoRestartTime)
                    .replace("{seconds}", String.valueOf(delay)));
        } catch (Exception e) {
            // A parse failure leaves autoTimer null, so no daily restart happens until the time is
            // changed or reloaded.
            System.err.println("[ClassicRestart] " + cfg.autoRestartError + ": " + e.getMessage());
        }
    }

    /**
     * Unlike the cancel command, this sends no message.
     */
    private void cancelRestart() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the registry entry for the id when it is present, otherwise class_3417.field_14627;
     * only an exception is logged, and an unknown id falls back silently.
     */
    private class_3414 getSound(String soundId) {
        try {
            class_2960 id = class_2960.method_12829(soundId);
            if (id != null && class_7923.field_41172.method_10250(id)) {
                return class_7923.field_41172.method_63535(id);
            }
        } catch (Exception e) {
            System.err.println("[ClassicRestart] Invalid sound: " + soundId);
        }
        return class_3417.field_14627;
    }

    private List<Integer> parseTimesList(String times) {
        try {
            // Example: " 10, 5,,30 " gives [30, 10, 5]; duplicates are kept.
            return Arrays.stream(times.split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .map(Integer::parseInt)
                    .sorted((a, b) -> b.compareTo(a))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // Any non-integer entry, or a null string, discards the whole list in favour of this
            // fixed list, which differs from the Config defaults.
            System.err.println("[ClassicRestart] Invalid times list: " + times);
            return Arrays.asList(60, 30, 10, 5, 3, 2, 1);
        }
    }

    private void loadCfg() {
        try {
            // On first run, a file holding every default is written.
            if (!CFG_FILE.exists()) {
                CFG_FILE.getParentFile().mkdirs();
                cfg = new Config();
                saveCfg();
            } else {
                try (FileReader r = new FileReader(CFG_FILE)) {
                    JsonObject json = GSON.fromJson(r, JsonObject.class);
                    // The file is parsed twice: once as a tree for the has check, then into
                    // Config.
                    cfg = GSON.fromJson(json, Config.class);
                    // A missing warning field is taken as a broken file and replaced with
                    // defaults (Gson keeps the field's default, so the JSON itself is checked).
                    // An empty file gives a null cfg, which throws and ends in the catch below.
                    if (cfg.warning == null || !json.has("warning")) {
                        cfg = new Config();
                        saveCfg();
                    }
                }
            }
        } catch (Exception e) {
            // Any read or parse failure leaves defaults in memory and the file on disk unchanged.
            e.printStackTrace();
            cfg = new Config();
        }
    }

    private void saveCfg() {
        // Rewrites the whole file from the current cfg.
        try (FileWriter w = new FileWriter(CFG_FILE)) {
            GSON.toJson(cfg, w);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholders such as {time} and {seconds} are filled in with plain string replacement where
     * the message is used.
     */
    private static class Config {

        /**
         * Here {time} receives the number of seconds left, not a clock time.
         */
        String warning = "§eRestart in {time} seconds!";
        String restarting = "§cServer is restarting...";
        String cancelled = "§cScheduled restart cancelled.";
        String noActiveRestart = "§eNo active restart.";
        String configReloaded = "§aConfig reloaded.";

        String restartScheduled = "§6Scheduled restart in {seconds} seconds ({time})";
        String autoRestartSet = "§6Auto restart set to {time} MSK";
        String invalidTimeFormat = "§cInvalid time format! Use HH.mm (e.g. 06.30)";
        String serverUnavailable = "Server unavailable for auto restart";
        String autoRestartScheduled = "Auto restart scheduled at {time} MSK (in {seconds} seconds)";
        String autoRestartError = "Error scheduling auto restart";
        String configCreated = "Config created";


        /**
         * Format HH.mm in MSK; an empty value disables the daily restart.
         */
        String autoRestartTime = "";

        String warningSound = "minecraft:entity.experience_orb.pickup";
        /**
         * Passed unchanged as the last two arguments of method_17356.
         */
        float soundVolume = 1.0f;
        float soundPitch = 1.0f;

        /**
         * Comma-separated seconds before the deadline; order does not matter because
         * parseTimesList sorts them.
         */
        String textWarnings = "120,60,30,20,15,10,5,4,3,2,1";
        String soundWarnings = "30,15,10,5,4,3,2,1";
        /**
         * The common indentation of the two content lines is stripped, leaving two lines joined by
         * a newline with no trailing newline.
         */
        String kickMessage = """
        §c§lСервер перезагружается!
        §eПодключайтесь через минуту""";

    }
}

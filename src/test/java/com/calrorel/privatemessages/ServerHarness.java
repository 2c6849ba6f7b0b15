package com.calrorel.privatemessages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** The shared set-up: a stand-in server in a temporary folder running the plug-in, and waiting for its lines. */
abstract class ServerHarness {
    static final String NO_PERMISSION = "You do not have permission to do that.";
    @TempDir
    File dir;
    CraftServer server;
    JavaPlugin plugin;
    private int mark;

    File data(String name) {
        return new File(dir, "plugins/PrivateMessages/" + name);
    }

    /** Writes the shipped file NAME into the data folder with each pair of texts replaced, before start(). */
    void write(String name, String... replacements) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("target/classes", name)), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        put(name, text);
    }

    /** Writes a file of the data folder, before start(). */
    void put(String name, String text) throws IOException {
        data(name).getParentFile().mkdirs();
        Files.write(data(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Installs the stand-in plug-ins, then loads and enables the plug-in as the start command does. */
    void start(String... standIns) throws IOException {
        server = new CraftServer(dir, new PrintStream(new ByteArrayOutputStream()));
        for (String standIn : standIns) {
            server.installStandIn(standIn);
        }
        plugin = server.loadPlugin(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Plays the typed lines; what they print is looked at by the checks below. */
    void run(String... lines) {
        mark = server.lines().size();
        for (String line : lines) {
            server.handle(line);
        }
    }

    /** Plays a line, then waits for each expected line to be printed. */
    void expect(String line, String... expected) {
        run(line);
        for (String text : expected) {
            await(text);
        }
    }

    private List<String> printed() {
        List<String> lines = server.lines();
        return lines.subList(mark, lines.size());
    }

    /** Waits, a few seconds at most, until the line is printed after the last run. */
    void await(String line) {
        find(line, false);
    }

    private int find(String text, boolean prefix) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            List<String> lines = printed();
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (prefix ? lines.get(i).startsWith(text) : lines.get(i).equals(text)) {
                    return i;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return fail("No line '" + text + "' among " + printed());
    }

    /** No line printed since the last run begins with the text. */
    void absent(String text) {
        for (String line : printed()) {
            assertFalse(line.startsWith(text), () -> "Unexpected '" + line + "' among " + printed());
        }
    }

    /** The last inventory the player opened since the last run: title and slots, with dates and discs as DATE and DISC. */
    String opened(String player) {
        int i = find("[" + player + "] opens ", true);
        List<String> lines = printed();
        StringBuilder text = new StringBuilder(lines.get(i));
        while (++i < lines.size() && lines.get(i).startsWith("  ")) {
            text.append('\n').append(lines.get(i));
        }
        return text.toString().replaceAll("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d", "DATE")
                .replaceAll("RECORD_\\d+|GOLD_RECORD|GREEN_RECORD", "DISC");
    }
}

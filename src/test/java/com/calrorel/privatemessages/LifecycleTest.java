/*
 * Tests the plug-in's life and admin commands: files, storage and command executors on enabling,
 * storage released on stopping, a server class outside a versioned package, reload, update and
 * name completion.
 */
package com.calrorel.privatemessages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerHarness {

    @Test
    void enablingWritesTheFilesOpensStorageAndRegistersEveryCommandDisablingClosesStorage() throws Exception {
        start();
        // The config, language and sound files come from the jar on first start; Storage.db
        // appears once the default SQLite storage opens.
        for (String name : new String[] {"config.yml", "lang.yml", "sounds.yml", "Storage.db"}) {
            assertTrue(data(name).isFile(), name);
        }
        // Read from the built plugin.yml, so a command declared there without an executor fails
        // here.
        Map<?, ?> commands = (Map<?, ?>) YamlConfiguration.loadConfiguration(new File("target/classes/plugin.yml")).get("commands");
        for (Object command : commands.keySet()) {
            assertNotNull(server.getPluginCommand(command.toString()).getExecutor(), command.toString());
        }
        // The public static storage field, read by reflection, is set while enabled and must be
        // null after stop.
        assertNotNull(plugin.getClass().getField("storage").get(null));
        // isOpen reads this process's descriptors, so the check after stop proves the file itself
        // closed, not only the field cleared.
        assertTrue(isOpen(data("Storage.db")));
        server.stop();
        assertNull(plugin.getClass().getField("storage").get(null));
        assertFalse(isOpen(data("Storage.db")), "Storage.db is still open");
    }

    /** A server package with no version part (three parts, as this test's) still enables, and its menus open. */
    @Test
    void aServerPackageWithoutAVersionStillEnables() throws Exception {
        // The anonymous subclass is declared in this test's three-part package, so the server
        // object's class has no version part in its package name; the plug-in must still enable
        // and open its menus.
        server = new CraftServer(dir, new PrintStream(new ByteArrayOutputStream())) {};
        plugin = server.loadPlugin(new File("target/classes"));
        run("join Alice", "join Bob", "op Alice", "Alice /msg Bob hi");
        expect("Alice /pmhistory");
        assertTrue(opened("Alice").contains("  0: WOOL:13 DATE | Alice -> Bob | hi"), opened("Alice"));
        expect("Alice /pmsound sel", "[Alice] opens Choose your message sound");
    }

    /** Whether this process holds the file open (Linux). */
    static boolean isOpen(File file) throws Exception {
        Path path = file.toPath().toRealPath();
        // /proc/self/fd holds one symbolic link per open descriptor, so this works on Linux only.
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }

    @Test
    void reloadRereadsTheFilesForAdminsOnly() throws Exception {
        start();
        run("join Alice", "join Bob", "op Alice");
        // The language file is changed while the server runs, so /msg keeps the old usage line
        // until a reload.
        write("lang.yml", "&cUsage: /msg <player> <message>", "&cType /msg NAME TEXT");
        expect("Alice /msg", "[Alice] Usage: /msg <player> <message>");
        expect("Bob /privatemessages reload", "[Bob] " + NO_PERMISSION);
        expect("Alice /privatemessages reload", "[Alice] PrivateMessages reloaded.");
        expect("Alice /msg", "[Alice] Type /msg NAME TEXT");
    }

    @Test
    void updateRewritesTheDateFormatAndRemovesOldMessages() throws Exception {
        // Starts from an old config shape; update must restore the shipped date format, add
        // OfflineMessaging and drop the Messages section.
        write("config.yml", "DateFormat: MM.dd.yyyy HH:mm:ss", "DateFormat: dd/MM/yy\nMessages:\n  MessageToFormat: old");
        start();
        expect("/privatemessages update", "[CONSOLE] Configs updated to 2.0.");
        String config = new String(Files.readAllBytes(data("config.yml").toPath()), StandardCharsets.UTF_8);
        assertTrue(config.contains("DateFormat: MM.dd.yyyy HH:mm:ss"), config);
        assertTrue(config.contains("OfflineMessaging:"), config);
        assertFalse(config.contains("Messages:") || config.contains("MessageToFormat"), config);
    }

    @Test
    void tabCompletionGivesTheOnlineNamesBeginningWithTheText() throws Exception {
        start();
        run("join Alice", "join Bob", "join Abby", "join bea");
        // Bob and bea both match "B" since case is ignored; Alice and Abby do not.
        expect("tab Alice /msg B", "[Alice] completions: Bob bea");
    }

    @Test
    void pmspyIsForOpsOnly() throws Exception {
        start();
        run("join Alice", "join Bob", "op Alice");
        expect("Alice /pmspy", "[Alice] This function is not yet completed!");
        expect("Bob /pmspy", "[Bob] " + NO_PERMISSION);
    }
}

/*
 * Runs one scenario with storage type mysql against a database named by PM_MYSQL_* environment
 * variables, covering history, offline messages, ignores and sound preferences. Tables are dropped
 * first so counts start empty, and config.yml gets the connection values before start.
 */
package com.calrorel.privatemessages;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** Storage.type mysql against the MariaDB that .ci/run starts (PM_MYSQL_* variables); fails without it. */
class MySqlTest extends ServerHarness {

    static String env(String name, String otherwise) {
        String value = System.getenv("PM_MYSQL_" + name);
        // An unset or empty variable gives the default, so no PM_MYSQL_PORT means port 3307.
        return value == null || value.isEmpty() ? otherwise : value;
    }

    @Test
    void everyStoredThingGoesThroughMySql() throws Exception {
        String host = env("HOST", "localhost"), port = env("PORT", "3307"), database = env("DATABASE", "privatemessages");
        String user = env("USER", "pm"), password = env("PASSWORD", "pm");
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, user, password);
                Statement statement = connection.createStatement()) {
            // The rest of the test relies on the plug-in creating these four tables again when it
            // enables.
            statement.execute("DROP TABLE IF EXISTS ignored, messages, preferences, messageshistory");
        }
        // Each pair replaces one line of the shipped config; the quotes keep the password a YAML
        // string.
        write("config.yml", "type: sqlite", "type: mysql", "hostname: localhost", "hostname: " + host, "port: 3306", "port: " + port,
                "database: privatemessages", "database: " + database, "user: root", "user: " + user, "password: ''", "password: '" + password + "'");
        start();
        run("join Alice", "join Bob", "op Alice");
        expect("Alice /msg Bob live", "[Bob] [Alice -> me] live", "[Bob] hears BLOCK_NOTE_PLING 1.0 1.0");
        expect("Alice /pmhistory Bob");
        // Slot 0 as the last line proves the history holds only this message after the drop.
        assertTrue(opened("Alice").endsWith("\n  0: WOOL:13 DATE | Alice -> Bob | live"), opened("Alice"));

        run("Alice /msg Carol first", "Bob /msg Carol second");
        // Both messages were stored while Carol was offline, so the join notice counts two.
        expect("join Carol", "[Carol] You have 2 offline message(s). Read them with /pmread.");
        expect("Carol /pmread 2", "[Carol] From: Bob", "[Carol] Message: second");
        expect("Carol /pmread 3", "[Carol] There is no offline message with that number.");
        expect("Carol /pmclear", "[Carol] Your offline messages were deleted.");
        expect("Carol /pmclear", "[Carol] You have no offline messages.");

        expect("Bob /ignore Alice", "[Bob] You now ignore Alice.");
        expect("Bob /ignored", "[Bob] - Alice");
        expect("Alice /msg Bob hi", "[Alice] This player ignores you.");
        expect("Bob /ignore Alice", "[Bob] You no longer ignore Alice.");
        expect("Bob /ignored", "[Bob] You ignore nobody.");

        // The chosen sound is read back from the database for the next message; false stops the
        // hears line.
        expect("Bob /pmsound 3", "[Bob] Your sound preferences were changed.");
        expect("Alice /msg Bob tune", "[Bob] hears ENTITY_PLAYER_LEVELUP 1.0 1.5");
        expect("Bob /pmsound false", "[Bob] Your sound preferences were changed.");
        expect("Alice /msg Bob quiet", "[Bob] [Alice -> me] quiet");
        absent("[Bob] hears");
    }
}

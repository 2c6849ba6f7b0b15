/*
 * Tests offline messaging under each setting: type default stores /msg and refuses /omsg, type
 * command stores only /omsg and delivers it live to an online player, and Enable false refuses
 * both. The last test covers the delayed join notice, reading by number and clearing.
 */
package com.calrorel.privatemessages;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OfflineTest extends ServerHarness {
    static final String ONE_WAITING = "[Bob] You have 1 offline message(s). Read them with /pmread.";

    @Test
    void typeDefaultStoresMsgToAnOfflinePlayerAndTurnsOmsgAway() throws Exception {
        start();
        run("join Alice");
        // Type default is the shipped setting, so /msg stores for offline Bob.
        expect("Alice /msg Bob are you there", "[Alice] [me -> Bob (offline)] are you there");
        expect("Alice /omsg Bob second", "[Alice] Message offline players with /msg.");
        expect("join Bob", ONE_WAITING);
    }

    @Test
    void typeCommandStoresOnlyOmsgAndOmsgToAnOnlinePlayerIsLive() throws Exception {
        // String.replace changes every occurrence of the shipped line before the plug-in reads it.
        write("config.yml", "Type: default", "Type: command");
        start();
        run("join Alice", "join Carol");
        expect("Alice /msg Bob first", "[Alice] This player is offline. Leave a message with /omsg.");
        expect("Alice /omsg Bob second", "[Alice] [me -> Bob (offline)] second");
        expect("Alice /omsg Carol live", "[Carol] [Alice -> me] live", "[Alice] [me -> Carol] live");
        expect("join Bob", ONE_WAITING);
        expect("Bob /pmread 1", "[Bob] Message: second");
    }

    @Test
    void disabledOfflineMessagingRefusesMsgAndOmsg() throws Exception {
        write("config.yml", "Enable: true", "Enable: false", "Type: default", "Type: command");
        start();
        run("join Alice");
        expect("Alice /msg Bob first", "[Alice] This player is offline.");
        expect("Alice /omsg Bob second", "[Alice] This player is offline.");
        run("join Bob");
        // Nothing was stored, so Bob gets no notice on joining.
        absent("[Bob]");
    }

    @Test
    void waitingMessagesAreAnnouncedReadAndCleared() throws Exception {
        start();
        run("join Alice", "join Carol", "Alice /msg Bob one", "Carol /msg Bob two");
        long started = System.nanoTime();
        expect("join Bob", "[Bob] You have 2 offline message(s). Read them with /pmread.");
        // The notice is scheduled 20 ticks after the join, one second at 20 ticks a second; 950 ms
        // leaves a small margin.
        assertTrue(System.nanoTime() - started >= 950_000_000L, "told before 20 ticks passed");
        expect("Bob /pmread 2", "[Bob] Offline message 2:", "[Bob] From: Carol", "[Bob] Message: two",
                "[Bob] Delete your offline messages with /pmclear.");
        expect("Bob /pmread 3", "[Bob] There is no offline message with that number.");
        // A number that does not parse gets the same reply as one out of range.
        expect("Bob /pmread two", "[Bob] There is no offline message with that number.");
        expect("Bob /pmclear", "[Bob] Your offline messages were deleted.");
        // Clearing twice: the second finds nothing left.
        expect("Bob /pmclear", "[Bob] You have no offline messages.");
    }
}

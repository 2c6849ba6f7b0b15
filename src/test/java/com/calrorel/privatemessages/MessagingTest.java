/*
 * Tests live messaging: delivery to both sides, the first-message sound hint, text holding $ and
 * backslashes, /reply both ways and /ignore. Sound name and pitch are changed in config.yml before
 * start, so the heard sound proves they are read from there.
 */
package com.calrorel.privatemessages;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MessagingTest extends ServerHarness {
    static final String HINT = "Choose your message sound with /pmsound sel, or turn it off with /pmsound false.";

    @BeforeEach
    void players() throws Exception {
        write("config.yml", "SoundName: BLOCK_NOTE_PLING", "SoundName: BLOCK_NOTE_CHIME", "Pitch: 1.0", "Pitch: 1.2");
        start();
        run("join Alice", "join Bob", "join Carol", "op Alice");
    }

    @Test
    void msgToAnOnlinePlayerReachesBothOnceHintsAndIsKept() {
        expect("Alice /msg Bob hello there", "[Bob] [Alice -> me] hello there", "[Bob] " + HINT,
                "[Alice] [me -> Bob] hello there", "[Bob] hears BLOCK_NOTE_CHIME 1.0 1.2");
        // The hint came only with the first message, and absent checks every line since this
        // second send.
        expect("Alice /msg Bob again", "[Bob] [Alice -> me] again", "[Bob] hears BLOCK_NOTE_CHIME 1.0 1.2");
        absent("[Bob] " + HINT);
        expect("Alice /pmhistory Bob");
        // Slot 1, since the later message again is newest and takes slot 0.
        assertTrue(opened("Alice").contains("  1: WOOL:13 DATE | Alice -> Bob | hello there"), opened("Alice"));
        expect("Alice /msg Bob", "[Alice] Usage: /msg <player> <message>");
        expect("Alice /msg alice me", "[Alice] You cannot message yourself.");
    }

    /** Every shown text rests on this: $ and \ in a message show as typed, live, read offline and in history. */
    @Test
    void dollarsAndBackslashesShowAsTyped() {
        // Each doubled backslash in these strings is one typed backslash; $ and \ are special in a
        // replaceAll replacement, so each path must keep them literal.
        expect("Alice /msg Bob costs $5 \\o/", "[Bob] [Alice -> me] costs $5 \\o/", "[Alice] [me -> Bob] costs $5 \\o/");
        // Dave is offline when messaged, so this text passes through offline storage and /pmread.
        run("Alice /msg Dave $1 c:\\dir", "join Dave");
        expect("Dave /pmread 1", "[Dave] Message: $1 c:\\dir");
        expect("Alice /msg a$b hi", "[Alice] [me -> a$b (offline)] hi");
        expect("Alice /pmhistory");
        assertTrue(opened("Alice").contains(" | Alice -> Bob | costs $5 \\o/"), opened("Alice"));
    }

    @Test
    void replyAnswersTheLastPartnerBothWays() {
        run("Alice /msg Bob hi");
        // Each side of a message records the other as reply partner, so Bob answers Alice and
        // Alice's reply returns to Bob.
        expect("Bob /reply hey you", "[Alice] [Bob -> me] hey you", "[Bob] [me -> Alice] hey you");
        expect("Alice /reply back", "[Bob] [Alice -> me] back");
        expect("Carol /reply anyone", "[Carol] You have nobody to reply to.");
    }

    @Test
    void ignoreTogglesListsAndBlocksBothWaysButNotTheConsole() {
        expect("Alice /ignore Bob", "[Alice] You now ignore Bob.");
        expect("Alice /ignore Carol", "[Alice] You now ignore Carol.");
        expect("Alice /ignored", "[Alice] Players you ignore:", "[Alice] - Bob", "[Alice] - Carol");
        expect("Bob /ignored", "[Bob] You ignore nobody.");
        // One player's ignore blocks both directions, and absent shows nothing reached the other
        // side.
        expect("Bob /msg Alice hi", "[Bob] This player ignores you.");
        absent("[Alice]");
        expect("Alice /msg Bob hi", "[Alice] You ignore this player.");
        absent("[Bob]");
        expect("/msg Alice from the console", "[Alice] [CONSOLE -> me] from the console");
        expect("Alice /ignore Bob", "[Alice] You no longer ignore Bob.");
        expect("Bob /msg Alice hi again", "[Alice] [Bob -> me] hi again");
    }

    /** Rules the ignore rests on: it holds whatever case the name is typed in and for offline messages, and only the console passes without Vault. */
    @Test
    void ignoreHoldsForEveryWayOfNamingAndWithoutVaultOnlyConsolePasses() {
        // Without Vault the pm.ignored grant does not count, so the ignore still holds, for the
        // lowercase name and, after Bob quits, for the offline path.
        run("Bob /ignore Alice", "perm Alice pm.ignored");
        expect("Alice /msg Bob hi", "[Alice] This player ignores you.");
        expect("Alice /msg bob hi", "[Alice] This player ignores you.");
        absent("[Bob]");
        expect("Carol /msg Bob hi", "[Bob] [Carol -> me] hi");
        run("quit Bob");
        expect("Alice /msg Bob later", "[Alice] This player ignores you.");
    }
}

/*
 * Tests /pmhistory end to end: three players join, the first an op, messages are sent, and the
 * viewer's opened inventory is read as title and slot lines. Wool 13 marks a message the viewer
 * sent, 14 one received.
 */
package com.calrorel.privatemessages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HistoryTest extends ServerHarness {
    static final String TITLE = "[Alice] opens Message history";

    @BeforeEach
    void players() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol", "op Alice");
    }

    @Test
    void historyShowsTheAskedConversationsGreenSentRedReceived() {
        run("Alice /msg Bob a to b", "Bob /msg Alice b to a", "Alice /msg Carol a to c", "Bob /msg Carol b to c");
        expect("Alice /pmhistory", "[Alice] Loading messages...");
        // Newest comes first; Bob's message to Carol is left out because the all-conversations
        // view holds only the viewer's own conversations.
        assertEquals(TITLE + "\n  0: WOOL:13 DATE | Alice -> Carol | a to c\n  1: WOOL:14 DATE | Bob -> Alice | b to a"
                + "\n  2: WOOL:13 DATE | Alice -> Bob | a to b", opened("Alice"));
        expect("Alice /pmhistory Bob");
        assertEquals(TITLE + "\n  0: WOOL:14 DATE | Bob -> Alice | b to a\n  1: WOOL:13 DATE | Alice -> Bob | a to b", opened("Alice"));
        expect("Alice /pmhistory Carol Bob");
        // Two names show the conversation between them.
        assertEquals(TITLE + "\n  0: WOOL:14 DATE | Bob -> Carol | b to c", opened("Alice"));
        expect("Alice /pmhistory Dave", "[Alice] No messages found.");
        expect("Bob /pmhistory", "[Bob] " + NO_PERMISSION);
    }

    @Test
    void moreThan45MessagesGetANextPageArrow() {
        for (int i = 1; i <= 46; i++) {
            run("Alice /msg Bob m" + i);
        }
        expect("Alice /pmhistory");
        String page = opened("Alice");
        assertTrue(page.startsWith(TITLE + "\n  0: WOOL:13 DATE | Alice -> Bob | m46\n"), page);
        // 46 messages overflow the 45 message slots by one: page 1 runs from m46 in slot 0 to m2
        // in slot 44, and clicking its next arrow opens page 2, holding only m1.
        assertTrue(page.endsWith("\n  44: WOOL:13 DATE | Alice -> Bob | m2\n  53: ARROW Next page | 2 | Alice | *"), page);
        expect("click Alice 53");
        assertEquals(TITLE + "\n  0: WOOL:13 DATE | Alice -> Bob | m1\n  45: ARROW Previous page | 1 | Alice | *", opened("Alice"));
    }
}

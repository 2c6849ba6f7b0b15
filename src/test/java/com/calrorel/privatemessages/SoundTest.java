/*
 * Checks how Bob picks the sound that marks an incoming private message. The tests cover /pmsound
 * with a number or false, the error for an unknown number, and the chooser opened by /pmsound sel.
 * In the chooser a left click saves a sound, a right click only plays it, and slot 53 holds either
 * a page arrow or the 54th sound. Each test joins Alice and Bob and judges what Bob receives when
 * Alice sends a /msg. sounds() replaces the sound list with a numbered set whose pitch shows which
 * sound played.
 */
package com.calrorel.privatemessages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SoundTest extends ServerHarness {
    /**
     * The line Bob gets after each successful change, whether by number, by false or by a left
     * click in the chooser.
     */
    static final String CHANGED = "[Bob] Your sound preferences were changed.";

    /** A sounds.yml of COUNT sounds; sound N has pitch 1.N (two digits) so that a line tells which one played. */
    void sounds(int count) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Sound 7 gets Pitch: 1.07 and sound 53 gets 1.53; the zero padding keeps sound 5
            // (1.05) apart from sound 50 (1.50).
            text.append(i).append(":\n  SoundName: BLOCK_NOTE_BELL\n  Volume: 1\n  Pitch: ").append(String.format("1.%02d", i)).append('\n');
        }
        put("sounds.yml", text.toString());
        start();
        run("join Alice", "join Bob");
    }

    @Test
    void pmsoundChoosesOrStopsTheSoundOfTheNextMessage() throws Exception {
        start();
        run("join Alice", "join Bob");
        expect("Bob /pmsound 3", CHANGED);
        expect("Alice /msg Bob one", "[Bob] [Alice -> me] one", "[Bob] hears ENTITY_PLAYER_LEVELUP 1.0 1.5");
        expect("Bob /pmsound false", CHANGED);
        expect("Alice /msg Bob two", "[Bob] [Alice -> me] two");
        // After false, Bob's second message arrives with no sound at all.
        absent("[Bob] hears");
        expect("Bob /pmsound 6", "[Bob] There is no sound with that number.");
    }

    /** The chosen sound is the receiver's, whatever case the sender types the name in. */
    @Test
    void theChosenSoundPlaysForANameTypedInOtherCase() throws Exception {
        start();
        run("join Alice", "join Bob", "Bob /pmsound 3");
        expect("Alice /msg bob hi", "[Bob] hears ENTITY_PLAYER_LEVELUP 1.0 1.5");
    }

    @Test
    void chooserSetsOnLeftClickPlaysOnRightClickAndPagesAtSlot53() throws Exception {
        sounds(55);
        expect("Bob /pmsound sel");
        String page = opened("Bob");
        // With 55 sounds, page one shows sounds 1 to 53 in slots 0 to 52 and the arrow in slot 53,
        // and page two starts over at slot 0 with sound 54.
        assertTrue(page.startsWith("[Bob] opens Choose your message sound\n  0: DISC 1 | BLOCK_NOTE_BELL | Volume: 1 | Pitch: 1.01\n"), page);
        assertTrue(page.endsWith("\n  52: DISC 53 | BLOCK_NOTE_BELL | Volume: 1 | Pitch: 1.53\n  53: ARROW Next page | 2"), page);
        expect("click Bob 53", "[Bob] closes inventory");
        assertEquals("[Bob] opens Choose your message sound\n  0: DISC 54 | BLOCK_NOTE_BELL | Volume: 1 | Pitch: 1.54"
                + "\n  1: DISC 55 | BLOCK_NOTE_BELL | Volume: 1 | Pitch: 1.55", opened("Bob"));
        // A right click on slot 1 of page two plays sound 55 (pitch 1.55) for Bob and leaves the
        // chooser open.
        expect("click Bob 1 right", "[Bob] hears BLOCK_NOTE_BELL 1.0 1.55");
        absent("[Bob] closes");
        // A left click on slot 0 closes the chooser and stores sound 54, which then plays on
        // Alice's next message.
        expect("click Bob 0", "[Bob] closes inventory", CHANGED);
        expect("Alice /msg Bob hi", "[Bob] hears BLOCK_NOTE_BELL 1.0 1.54");
    }

    /** Paging rule: a 54th and last sound takes slot 53 itself, with no arrow and no second page. */
    @Test
    void aLastSoundOnSlot53NeedsNoSecondPage() throws Exception {
        // 54 sounds fill slots 0 to 53 exactly, one more than fits beside an arrow.
        sounds(54);
        expect("Bob /pmsound sel");
        assertTrue(opened("Bob").endsWith("\n  53: DISC 54 | BLOCK_NOTE_BELL | Volume: 1 | Pitch: 1.54"), opened("Bob"));
    }
}

/*
 * Tests permissions with a Vault provider: each command node is refused to a non-op until granted,
 * pm.ignored lets a sender past an ignore, and under each of three vanish plug-ins a vanished
 * player counts as offline unless the sender holds pm.vanished.
 */
package com.calrorel.privatemessages;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PermissionsTest extends ServerHarness {

    /** With Vault, a player who is not op is refused each command until granted its node. */
    @Test
    void vaultNodesDecide() throws Exception {
        start("Vault");
        run("join Alice", "join Bob", "join Carol", "op Alice", "Alice /msg Bob hi", "Carol /msg Alice yo", "Alice /ignore Carol");
        // Each row is a node then pairs of command and reply; every pair is refused first, then
        // replayed after the grant.
        String[][] nodes = {
            {"pm.ignore", "Bob /ignore Carol", "[Bob] You now ignore Carol.", "Bob /ignored", "[Bob] - Carol"},
            {"pm.sound", "Bob /pmsound 2", "[Bob] Your sound preferences were changed."},
            {"pm.history", "Bob /pmhistory", "[Bob] opens Message history"},
            {"pm.admin", "Bob /pmhistory Alice Carol", "[Bob] Loading messages...",
                "Bob /privatemessages reload", "[Bob] PrivateMessages reloaded."},
        };
        for (String[] node : nodes) {
            for (int i = 1; i < node.length; i += 2) {
                expect(node[i], "[Bob] " + NO_PERMISSION);
            }
            run("perm Bob " + node[0]);
            for (int i = 1; i < node.length; i += 2) {
                expect(node[i], node[i + 1]);
            }
        }
        // Under Vault, pm.ignored gets Carol past Alice's ignore, live and, after Alice quits, as
        // a stored offline message.
        expect("Carol /msg Alice hi", "[Carol] This player ignores you.");
        run("perm Carol pm.ignored");
        expect("Carol /msg Alice hi", "[Alice] [Carol -> me] hi");
        run("quit Alice");
        expect("Carol /msg Alice later", "[Carol] [me -> Alice (offline)] later");
    }

    @ParameterizedTest
    @ValueSource(strings = {"SuperVanish", "VanishNoPacket", "Essentials"})
    void aVanishedPlayerIsOfflineUnlessTheSenderHoldsPmVanished(String vanishPlugin) throws Exception {
        start("Vault", vanishPlugin);
        run("join Alice", "join Bob", "join Carol", "vanish Bob", "perm Carol pm.vanished");
        // The vanished recipient's message is stored as offline and nothing shows to him.
        expect("Alice /msg Bob hi", "[Alice] [me -> Bob (offline)] hi");
        absent("[Bob]");
        expect("Carol /msg Bob hello", "[Bob] [Carol -> me] hello");
        // Reappearing triggers the waiting-message notice.
        expect("appear Bob", "[Bob] You have 1 offline message(s). Read them with /pmread.");
    }
}

// Stand-in for VanishNoPacket's API: who is vanished, by name.
package org.kitteh.vanish;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.kitteh.vanish.event.VanishStatusChangeEvent;

public class VanishManager {
    private final Set<String> vanished = Collections.synchronizedSet(new HashSet<String>());

    public boolean isVanished(Player player) {
        return vanished.contains(player.getName().toLowerCase());
    }

    /** Fires VanishStatusChangeEvent with the new state. */
    public void toggleVanish(Player player) {
        // Only flips the stored name and fires the event; unlike the real plug-in, nobody is
        // hidden from other players.
        boolean vanishing = vanished.add(player.getName().toLowerCase());
        if (!vanishing) {
            vanished.remove(player.getName().toLowerCase());
        }
        Bukkit.getPluginManager().callEvent(new VanishStatusChangeEvent(player, vanishing));
    }
}

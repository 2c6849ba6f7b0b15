// Stand-in for SuperVanish's API.
package de.myzelyam.api.vanish;

import de.myzelyam.supervanish.SuperVanish;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class VanishAPI {
    private static Set<String> invisible() {
        return ((SuperVanish) Bukkit.getPluginManager().getPlugin("SuperVanish")).invisible;
    }

    public static boolean isInvisible(Player player) {
        return invisible().contains(player.getName().toLowerCase());
    }

    /**
     * Hiding fires no event here, while SuperVanish raises its PlayerHideEvent before hiding.
     */
    public static void hidePlayer(Player player) {
        invisible().add(player.getName().toLowerCase());
    }

    /** Fires PlayerShowEvent when the player was invisible. */
    public static void showPlayer(Player player) {
        if (invisible().remove(player.getName().toLowerCase())) {
            Bukkit.getPluginManager().callEvent(new PlayerShowEvent(player));
        }
    }
}

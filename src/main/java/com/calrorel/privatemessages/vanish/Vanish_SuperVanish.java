/*
 * Checks invisibility through SuperVanish's static API and, on each player show event, schedules a
 * notifier task one second later when that player has stored offline messages.
 */
package com.calrorel.privatemessages.vanish;

import com.calrorel.privatemessages.NotifierTask;
import com.calrorel.privatemessages.PrivateMessages;

import de.myzelyam.api.vanish.PlayerShowEvent;
import de.myzelyam.api.vanish.VanishAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Vanish_SuperVanish implements Vanish, Listener {

    JavaPlugin plugin;
    public Vanish_SuperVanish(JavaPlugin plugin) {
        this.plugin = plugin;
    }
    @Override
    public boolean isVanished(Player player) {
        if (VanishAPI.isInvisible(player)) {
            return true;
        }
        return false;
    }
    @EventHandler
    public void onPlayerShow(PlayerShowEvent e) {
        // A count of zero skips scheduling, so players with no waiting messages get no notice when
        // they reappear.
        if (PrivateMessages.getStorage().getOfflineMsgs(e.getPlayer().getName()) != 0) {
            Bukkit.getScheduler().runTaskLater(plugin, new NotifierTask(e.getPlayer()), 20l);
        }
    }
}

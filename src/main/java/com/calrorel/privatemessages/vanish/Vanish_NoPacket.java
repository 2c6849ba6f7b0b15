/*
 * Answers vanish checks through VanishNoPacket's static manager and, when a player reappears,
 * schedules a delayed notifier if offline messages are stored under that player's name.
 */
package com.calrorel.privatemessages.vanish;

import com.calrorel.privatemessages.NotifierTask;
import com.calrorel.privatemessages.PrivateMessages;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.kitteh.vanish.event.VanishStatusChangeEvent;
import org.kitteh.vanish.staticaccess.VanishNoPacket;
import org.kitteh.vanish.staticaccess.VanishNotLoadedException;

public class Vanish_NoPacket implements Vanish, Listener {

    JavaPlugin plugin;
    public Vanish_NoPacket(JavaPlugin plugin) {
        this.plugin = plugin;
    }
    @Override
    public boolean isVanished(Player player) {
        try {
            if (!VanishNoPacket.getManager().isVanished(player)) {
                return false;
            }
        } catch (VanishNotLoadedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    @EventHandler
    public void onVanishChange(VanishStatusChangeEvent e) {
        // Acts only when the event is not a vanishing, that is when the player becomes visible;
        // the notifier then runs 20 ticks later.
        if (!e.isVanishing()) {
            if (PrivateMessages.getStorage().getOfflineMsgs(e.getPlayer().getName()) != 0) {
                Bukkit.getScheduler().runTaskLater(plugin, new NotifierTask(e.getPlayer()), 20l);
            }
        }
    }
}

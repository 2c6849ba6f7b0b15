package com.calrorel.privatemessages;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerJoinEventListener implements Listener {

    JavaPlugin plugin;

    public PlayerJoinEventListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A player who joins vanished is told when reappearing, by the vanish listeners.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        if (PrivateMessages.getVanish() != null && PrivateMessages.getVanish().isVanished(player)) {
            return;
        }
        if (PrivateMessages.getStorage().getOfflineMsgs(player.getName()) != 0) {
            // Waits 20 ticks, about one second, as the vanish listeners do.
            Bukkit.getScheduler().runTaskLater(plugin, new NotifierTask(player), 20l);
        }
    }
}

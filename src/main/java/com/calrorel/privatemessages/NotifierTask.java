/*
 * Run later by the scheduler, it re-reads the player's waiting offline-message count from storage
 * and, only when non-zero, sends the language notice with <number> replaced by the count.
 */
package com.calrorel.privatemessages;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Tells a player how many offline messages wait, when there are any.
 */
public class NotifierTask implements Runnable {

    private Player player;

    public NotifierTask(Player player) {
        this.player = player;
    }

    @Override
    public void run() {
        int messages = PrivateMessages.getStorage().getOfflineMsgs(player.getName());
        if (messages != 0) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("OfflineMsgsNotify").replaceAll("<number>", String.valueOf(messages))));
        }
    }
}

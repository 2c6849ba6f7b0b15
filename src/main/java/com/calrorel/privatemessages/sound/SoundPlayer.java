package com.calrorel.privatemessages.sound;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SoundPlayer {

    /**
     * soundName must be a name of the server's Sound enum, or valueOf throws.
     */
    public void play(Player player, String soundName, float volume, float pitch) {
        player.playSound(player.getLocation(), Sound.valueOf(soundName), volume, pitch);
    }
}

// Stand-in for the Bukkit 1.12 API: the sounds that the shipped config.yml and sounds.yml name.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_PLING, BLOCK_NOTE_BELL, BLOCK_NOTE_CHIME, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP
}

package com.calrorel.privatemessages.vanish;

import org.bukkit.entity.Player;

/**
 * Each implementation answers this check through one vanish plugin's API.
 */
public interface Vanish {

	
	/**
	 * This method checks for a vanish interface if the player is hidden or not.
	 * @param player The player instance to compare.
	 * @return True if is hidden else, False.
	 */
	
	boolean isVanished(Player player);
	
}

/*
 * Reports whether a player is hidden by Essentials vanish and, on a vanish status change,
 * schedules a notifier one second later for users holding offline messages.
 */
package com.calrorel.privatemessages.vanish;

import com.earth2me.essentials.Essentials;
import com.calrorel.privatemessages.NotifierTask;
import com.calrorel.privatemessages.PrivateMessages;

import net.ess3.api.IUser;
import net.ess3.api.events.VanishStatusChangeEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Vanish_Essentials implements Vanish, Listener {

	
	/**
	 * Resolved once per instance, when the object is built, by looking up the plugin registered
	 * under the name "Essentials".
	 */
	Essentials ess = (Essentials) Bukkit.getServer().getPluginManager().getPlugin("Essentials");
	JavaPlugin plugin;
	public Vanish_Essentials(JavaPlugin plugin) {
		this.plugin = plugin;
	}
	@Override
	public boolean isVanished(Player player) {
		if (ess.getUser(player).isVanished()) {
			return true;
		}
		return false;
	}
	@EventHandler
	public void onVanishChange(VanishStatusChangeEvent e) {
		IUser user = e.getAffected();
		if (user.isVanished()) {
			// A count of zero means nothing to announce; the 20-tick delay is one second at the
			// normal server tick rate.
			if (PrivateMessages.getStorage().getOfflineMsgs(user.getName()) != 0) {
				Bukkit.getScheduler().runTaskLater(plugin, new NotifierTask(plugin.getServer().getPlayer(user.getName())), 20l);		
			}
		}
	}

}

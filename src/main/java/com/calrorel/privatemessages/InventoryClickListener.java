/*
 * Handles clicks in two plugin menus, told apart only by matching the inventory title against
 * translated language strings, and cancels every click in them so items can't be taken out. In the
 * sound menu, a sound entry is recognised by its three-line lore and numeric display name. Left
 * click saves that number as the player's sound and right click plays it. Page buttons rebuild the
 * sound pages and open the page named in their lore. In the messages menu, page buttons also carry
 * two player names in their lore, which are used to rebuild the conversation pages on the server
 * thread when the holder lacks the page.
 */
package com.calrorel.privatemessages;

import com.calrorel.privatemessages.storage.Storage;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public class InventoryClickListener implements Listener {

    /**
     * Read once when the listener is built, so a later change to PrivateMessages' storage
     * reference is not seen here.
     */
    Storage storage = PrivateMessages.getStorage();
    /**
     * Owner of the task scheduled when the messages menu pages must be rebuilt.
     */
    JavaPlugin plugin;
    
    public InventoryClickListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        if (e.getInventory().getName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundInvInfo")))) {
            e.setCancelled(true);
            // Empty slots and air are left alone before any item meta is read.
            if (e.getCurrentItem() == null || e.getCurrentItem().getType().equals(Material.AIR)) return;
            if (e.getCurrentItem().getItemMeta().getLore() != null) {
                // Sound entries are the items with exactly three lore lines whose second line
                // contains Volume; any other item with lore is checked as a page button.
                if (e.getCurrentItem().getItemMeta().getLore().size() == 3 && e.getCurrentItem().getItemMeta().getLore().get(1).contains("Volume")) {
                    // The display name must be just the sound number, e.g. 4, which selects the
                    // keys 4.SoundName, 4.Volume and 4.Pitch in the sounds config.
                    int newnumber = Integer.parseInt(e.getCurrentItem().getItemMeta().getDisplayName());
                    if (e.getClick().isLeftClick()) {
                        // The menu is closed before the choice is saved and confirmed.
                        player.closeInventory();
                        storage.setIndividualSoundNumber(player.getName(), newnumber);
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundPreferencesChanged")));
                    } else if (e.getClick().isRightClick()) {
                        // Preview only: Pitch is read as a string and parsed to float, Volume as
                        // a number, both under the "<number>." key.
                        PrivateMessages.getSound().play(player, PrivateMessages.sounds.getConfig().getString(newnumber+".SoundName"), (float) PrivateMessages.sounds.getConfig().getDouble(newnumber+".Volume"), Float.parseFloat(PrivateMessages.sounds.getConfig().getString(newnumber+".Pitch")));
                    }
                } else if (e.getCurrentItem().getItemMeta().getLore().get(0) != null && (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("InvNextPage"))) || e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("InvPreviousPage"))) ) ) {
                    // Page buttons keep their target page as text in the first lore line, e.g. 2
                    // opens page 2.
                    String lorecontent = e.getCurrentItem().getItemMeta().getLore().get(0);
                    try {
                        int page = Integer.parseInt(lorecontent);
                        SoundInventory soundinv = new SoundInventory();
                        // All pages are built fresh for this player, keyed by page number, and the
                        // requested one is sent after the current view closes.
                        HashMap<Integer, Inventory> inv = soundinv.getInventory(player);
                        e.getWhoClicked().closeInventory();
                        soundinv.sendInventory(player, inv, page);
                    } catch (NumberFormatException ex) {
                    	// A first lore line that isn't a number ends the click with nothing
                    	// opened.
                    	ex.getMessage();
                    }
                }
            }
        } else if (e.getInventory().getName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessagesInventory"))) )  {
            e.setCancelled(true);
            if (e.getCurrentItem() == null || e.getCurrentItem().getType().equals(Material.AIR)) return;
            if (e.getCurrentItem().getItemMeta().getLore() != null) {
            if (e.getCurrentItem().getItemMeta().getLore().get(0) != null && (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("InvNextPage"))) || e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("InvPreviousPage"))) ) ) {

                String lorecontent = e.getCurrentItem().getItemMeta().getLore().get(0);
                // Lore lines two and three name the two players whose messages the menu pages
                // through; they are handed to MessagesInventory when the pages are rebuilt.
                String player1 = e.getCurrentItem().getItemMeta().getLore().get(1);
                String player2 = e.getCurrentItem().getItemMeta().getLore().get(2);
                try {
                    int page = Integer.parseInt(lorecontent);
                    // A page the holder already has is reused; otherwise the pages are rebuilt on
                    // the server thread, on its next tick, and opened at the clicked page.
                    if (PrivateMessages.invholder.isInventory(player, page))
                    {
                    	PrivateMessages.invholder.getInventory(player, page);
                    }
                    else
                    {
                    	Bukkit.getScheduler().runTask(plugin, new Runnable()
        		        {
        		        	@Override
        		        	public void run()
        		        	{
        	                    MessagesInventory messagesinv = new MessagesInventory(player1, player2);
        	                    messagesinv.getInventory(player);
        	                    PrivateMessages.invholder.getInventory(player, page);
        		        	}
        		        });
                    }
                    
                } catch (NumberFormatException ex) {
                	ex.getMessage();
                }
            }
            }
        }
    }
}

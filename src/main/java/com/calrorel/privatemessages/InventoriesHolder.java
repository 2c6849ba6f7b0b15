package com.calrorel.privatemessages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The message-history pages built for each viewer, keyed by page number from 1.
 */
public class InventoriesHolder {

    JavaPlugin plugin;
    private Map<String, Map<Integer, Inventory>> inventories = new ConcurrentHashMap<String, Map<Integer, Inventory>>();

    public InventoriesHolder(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void setInventories(Player player, Map<Integer, Inventory> pages) {
        inventories.put(player.getName(), pages);
    }

    public boolean isInventory(Player player, int page) {
        Map<Integer, Inventory> pages = inventories.get(player.getName());
        return pages != null && pages.containsKey(page);
    }

    public void deleteInventory(Player player) {
        inventories.remove(player.getName());
    }

    /**
     * Opens the page before the player. Callers may run on threads of their own, so the inventory
     * is opened on the server thread through the scheduler.
     */
    public void getInventory(final Player player, int page) {
        final Inventory inventory = inventories.get(player.getName()).get(page);
        Bukkit.getScheduler().runTask(plugin, new Runnable() {
            @Override
            public void run() {
                player.openInventory(inventory);
            }
        });
    }
}

package com.calrorel.privatemessages;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the message-history pages of player1's conversation with player2, or of all player1's
 * conversations when player2 is null or "*", and stores them in PrivateMessages.invholder.
 */
public class MessagesInventory {

    private String player1;
    private String player2;

    public MessagesInventory(String player1, String player2) {
        this.player1 = player1;
        this.player2 = (player2 == null) ? "*" : player2;
    }

    /**
     * 45 messages a page, newest first as storage returns them: green wool for a message player1
     * sent, red for one player1 received. Arrows in slots 45 and 53 carry the lore [target page,
     * player1, player2] that InventoryClickListener reads.
     */
    public void getInventory(Player viewer) {
        LinkedHashMap<HashMap<String, String[]>, String> messages = PrivateMessages.getStorage().getMessagesFromHistory(player1, player2);
        Map<Integer, Inventory> pages = new HashMap<Integer, Inventory>();
        String title = ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("MessagesInventory"));
        SimpleDateFormat dateformat = new SimpleDateFormat(PrivateMessages.dateformat);
        Inventory inv = null;
        int page = 0;
        int slot = 45;
        if (messages != null) {
            for (Map.Entry<HashMap<String, String[]>, String> message : messages.entrySet()) {
                if (slot == 45) {
                    if (inv != null) {
                        inv.setItem(53, getPageItem("InvNextPage", page + 1));
                    }
                    page++;
                    inv = Bukkit.getServer().createInventory(viewer, 54, title);
                    if (page > 1) {
                        inv.setItem(45, getPageItem("InvPreviousPage", page - 1));
                    }
                    pages.put(page, inv);
                    slot = 0;
                }
                Map.Entry<String, String[]> info = message.getKey().entrySet().iterator().next();
                String[] wool = info.getValue()[0].equalsIgnoreCase(player1) ? Tools.getGreenWoolMaterial() : Tools.getRedWoolMaterial();
                ItemStack item = new ItemStack(Material.valueOf(wool[0]), 1, Short.parseShort(wool[1]));
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(dateformat.format(new Date(Long.parseLong(info.getKey()))));
                // Storage holds the text escaped for replaceAll (see MessageSender); shown as typed.
                meta.setLore(Arrays.asList(info.getValue()[0] + " -> " + info.getValue()[1], message.getValue().replaceAll("\\\\(.)", "$1")));
                item.setItemMeta(meta);
                inv.setItem(slot++, item);
            }
        }
        PrivateMessages.invholder.setInventories(viewer, pages);
    }

    private ItemStack getPageItem(String langKey, int targetPage) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang(langKey)));
        meta.setLore(Arrays.asList(String.valueOf(targetPage), player1, player2));
        item.setItemMeta(meta);
        return item;
    }
}

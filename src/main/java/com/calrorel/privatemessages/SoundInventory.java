/*
 * Turns the numbered entries of the sounds configuration into pages of 54-slot chest inventories,
 * one music-disc item per sound, for a player to choose from. The constructor builds a
 * disc-material table for the server version. getInventory fills pages in key order and returns
 * them keyed from 1, and sendInventory opens one of those pages.
 */
package com.calrorel.privatemessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SoundInventory {

    Inventory inv;
    Player player;
    /**
     * Icons are drawn from this table at random, so a disc's look says nothing about its sound.
     */
    Map<Integer, Material> discs = new HashMap<>();

    public SoundInventory() {
        String version = PrivateMessages.checkVersion();
        // Only 1.13 servers get the MUSIC_DISC_ names; every other version, including a null from
        // checkVersion, gets the legacy names, and Material.valueOf throws
        // IllegalArgumentException for a name the running server lacks.
        if ("v1_13_R2".equals(version) || "v1_13_R1".equals(version)) {
            discs.put(1, Material.valueOf("MUSIC_DISC_11"));
            discs.put(2, Material.valueOf("MUSIC_DISC_13"));
            discs.put(3, Material.valueOf("MUSIC_DISC_BLOCKS"));
            discs.put(4, Material.valueOf("MUSIC_DISC_CAT"));
            discs.put(5, Material.valueOf("MUSIC_DISC_CHIRP"));
            discs.put(6, Material.valueOf("MUSIC_DISC_FAR"));
            discs.put(7, Material.valueOf("MUSIC_DISC_MALL"));
            discs.put(8, Material.valueOf("MUSIC_DISC_MELLOHI"));
            discs.put(9, Material.valueOf("MUSIC_DISC_STAL"));
            discs.put(10, Material.valueOf("MUSIC_DISC_STRAD"));
            discs.put(11, Material.valueOf("MUSIC_DISC_WAIT"));
            discs.put(12, Material.valueOf("MUSIC_DISC_WARD"));
        } else {
            discs.put(1, Material.valueOf("RECORD_11"));
            discs.put(2, Material.valueOf("RECORD_12"));
            discs.put(3, Material.valueOf("RECORD_10"));
            discs.put(4, Material.valueOf("RECORD_3"));
            discs.put(5, Material.valueOf("RECORD_4"));
            discs.put(6, Material.valueOf("RECORD_5"));
            discs.put(7, Material.valueOf("RECORD_6"));
            discs.put(8, Material.valueOf("RECORD_7"));
            discs.put(9, Material.valueOf("RECORD_8"));
            discs.put(10, Material.valueOf("RECORD_9"));
            discs.put(11, Material.valueOf("GOLD_RECORD"));
            discs.put(12, Material.valueOf("GREEN_RECORD"));
        }
    }

    /**
     * Sounds are read as top-level keys 1, 2, 3 and so on, stopping at the first key with no
     * SoundName, so a gap ends the list; with no key 1 the loop never runs and an empty map comes
     * back.
     */
    public HashMap<Integer, Inventory> getInventory (Player player) {
        HashMap<Integer, Inventory> inventories = new HashMap<>();

        inv = Bukkit.getServer().createInventory(player, 54, ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundInvInfo")));
        FileConfiguration sounds = PrivateMessages.sounds.getConfig();
        int count = 0;
        int allcount = 0;
        int pages = 1;
        while(sounds.getString((allcount + 1) + ".SoundName") != null) {
            ItemStack item = new ItemStack(discs.get(ThreadLocalRandom.current().nextInt(1, 12)));
            ItemMeta meta = item.getItemMeta();
            ArrayList<String> lore = new ArrayList<String>();
            lore.add(ChatColor.GREEN + sounds.getString((allcount + 1) + ".SoundName"));
            lore.add(ChatColor.BLUE + "Volume: " + ChatColor.BLUE + sounds.getString((allcount + 1) + ".Volume"));
            lore.add(ChatColor.BLUE + "Pitch: " + ChatColor.BLUE + sounds.getString((allcount + 1) + ".Pitch"));
            // The sound's number goes in the display name, while the lore only shows name, volume
            // and pitch.
            meta.setDisplayName(String.valueOf(allcount + 1));
            meta.setLore(lore);
            item.setItemMeta(meta);
            // Last sound: place it and finish the current page
            if(sounds.getString((allcount + 2) + ".SoundName") == null) {
                inv.setItem(count, item);
                inventories.put(pages, inv);
                return inventories;
            }
            // When slot 53 is reached and more sounds remain, the arrow takes it and allcount is
            // not advanced, so that sound is placed again at slot 0 of the new page. With 60
            // sounds, sounds 1 to 53 fill slots 0 to 52, the arrow sits at slot 53, and sounds 54
            // to 60 fill slots 0 to 6 of page 2.
            if(count != 53) {
                inv.setItem(count, item);
                allcount++;
                count++;
            }
            else if(count == 53) {
                // Last slot holds the arrow to the next page
                ItemStack pageitem = new ItemStack(Material.ARROW);
                ItemMeta pagemeta = pageitem.getItemMeta();
                pagemeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("InvNextPage")));
                ArrayList<String> pageitemlore = new ArrayList<String>();
                // The lore carries the next page number as text, for example "2" on page 1.
                pageitemlore.add(pages + 1 + "");
                pagemeta.setLore(pageitemlore);
                pageitem.setItemMeta(pagemeta);
                inv.setItem(count, pageitem);
                inventories.put(pages, inv);
                pages++;
                inv = Bukkit.getServer().createInventory(player, 54, ChatColor.translateAlternateColorCodes('&', PrivateMessages.getLang("SoundInvInfo")));
                count = 0;
            }
            else {
                allcount++;
                count++;
            }
        }

        return inventories;
    }

    /**
     * Page numbers start at 1, matching the keys built by getInventory.
     */
    public void sendInventory(Player player, HashMap<Integer, Inventory> inventory, int invnumber) {
        player.openInventory(inventory.get(invnumber));
    }

}

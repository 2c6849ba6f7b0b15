// Stand-in for the Bukkit 1.12 API: a player on the stand-in server; what it gets is printed as
// "[NAME] ..." lines.
package org.bukkit.entity;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A class here, while Bukkit's Player is an interface; all that reaches the player only goes to
 * server.print.
 */
public class Player implements HumanEntity {
    private final CraftServer server;
    private final String name;
    private final Location location = new Location();
    private volatile boolean online = true;
    private volatile Inventory openInventory;

    public Player(CraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(name, permission);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Gives the same Location object on every call, whereas Bukkit builds a new one each time.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Only prints here; no sound is played and the location argument is ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] hears " + sound + " " + volume + " " + pitch);
    }

    /** Prints the title and one line per filled slot: "SLOT: MATERIAL[:DATA] NAME | LORE...". */
    @Override
    public void openInventory(Inventory inventory) {
        StringBuilder text = new StringBuilder("[" + name + "] opens " + ChatColor.stripColor(inventory.getName()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                text.append("\n  ").append(slot).append(": ").append(item.getType());
                text.append(item.getDurability() != 0 ? ":" + item.getDurability() : "");
                text.append(" ").append(ChatColor.stripColor(item.getItemMeta().getDisplayName()));
                if (item.getItemMeta().getLore() != null) {
                    for (String line : item.getItemMeta().getLore()) {
                        text.append(" | ").append(ChatColor.stripColor(line));
                    }
                }
            }
        }
        openInventory = inventory;
        server.print(text.toString());
    }

    @Override
    public void closeInventory() {
        if (openInventory != null) {
            openInventory = null;
            server.print("[" + name + "] closes inventory");
        }
    }

    /** The inventory open before the player, or null. */
    public Inventory getOpenInventory() {
        // Gives an Inventory or null here, while Bukkit's getOpenInventory gives an InventoryView.
        return openInventory;
    }
}

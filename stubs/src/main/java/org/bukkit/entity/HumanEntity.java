// Stand-in for the Bukkit 1.12 API.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface HumanEntity extends CommandSender, InventoryHolder {
    /**
     * Returns void here, unlike Bukkit, whose openInventory returns an InventoryView.
     */
    void openInventory(Inventory inventory);

    void closeInventory();
}

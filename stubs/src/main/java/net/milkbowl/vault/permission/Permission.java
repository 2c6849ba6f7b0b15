// Stand-in for Vault's permission API: answers from the permissions the stand-in server grants.
package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;

public class Permission {
    public boolean has(CommandSender sender, String permission) {
        return sender.hasPermission(permission);
    }
}

package com.calrorel.privatemessages;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault's Permission service, as the permissions plugin behind Vault answers it.
 */
public class VaultHook {

    private Permission permissions = null;

    /**
     * True when Vault has a Permission provider registered.
     */
    public boolean setupPermissions() {
        RegisteredServiceProvider<Permission> provider = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
        if (provider != null) {
            permissions = provider.getProvider();
        }
        return permissions != null;
    }

    public Permission getPermissions() {
        return permissions;
    }
}

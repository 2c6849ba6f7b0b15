// Stand-in for VanishNoPacket's API: static access to the manager.
package org.kitteh.vanish.staticaccess;

import org.bukkit.Bukkit;
import org.kitteh.vanish.VanishManager;
import org.kitteh.vanish.VanishPlugin;

public class VanishNoPacket {
    public static VanishManager getManager() throws VanishNotLoadedException {
        VanishPlugin plugin = (VanishPlugin) Bukkit.getPluginManager().getPlugin("VanishNoPacket");
        if (plugin == null || !plugin.isEnabled()) {
            throw new VanishNotLoadedException();
        }
        return plugin.getManager();
    }
}

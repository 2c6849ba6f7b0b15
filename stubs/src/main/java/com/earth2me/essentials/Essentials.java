// Stand-in for the Essentials plug-in: its users and their vanish state, by name.
package com.earth2me.essentials;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.ess3.api.IUser;
import net.ess3.api.events.VanishStatusChangeEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
    private final Set<String> vanished = Collections.synchronizedSet(new HashSet<String>());

    public IUser getUser(final Player player) {
        return new IUser() {
            @Override
            public boolean isVanished() {
                return vanished.contains(player.getName().toLowerCase());
            }

            @Override
            public String getName() {
                return player.getName();
            }

            /** Fires VanishStatusChangeEvent before the state changes. */
            @Override
            public void setVanished(boolean set) {
                // Only the name set changes here; Essentials itself also hides the vanished player
                // from other players, which this stub never does.
                if (set != isVanished()) {
                    getServer().getPluginManager().callEvent(new VanishStatusChangeEvent(this));
                    if (set) {
                        vanished.add(player.getName().toLowerCase());
                    } else {
                        vanished.remove(player.getName().toLowerCase());
                    }
                }
            }
        };
    }
}

// Stand-in for the SuperVanish plug-in: holds who is invisible, by name, for VanishAPI.
package de.myzelyam.supervanish;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

public class SuperVanish extends JavaPlugin {
    public final Set<String> invisible = Collections.synchronizedSet(new HashSet<String>());
}

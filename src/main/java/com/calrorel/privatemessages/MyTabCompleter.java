/*
 * Suggests online player names for a command's first argument by a case-insensitive prefix match,
 * and suggests nothing once a later argument is being typed.
 */
package com.calrorel.privatemessages;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /msg's first argument to the online players whose names begin with what was typed.
 */
public class MyTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> names = new ArrayList<String>();
        if (args.length == 1) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Both sides are lowercased, so "b" matches Bob and bea alike; an empty first
                // argument matches every online name.
                if (player.getName().toLowerCase().startsWith(args[0].toLowerCase())) {
                    names.add(player.getName());
                }
            }
        }
        return names;
    }
}

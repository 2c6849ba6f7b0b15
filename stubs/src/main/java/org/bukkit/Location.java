// Stand-in for the Bukkit 1.12 API: a place in a world; the stand-in server has one world and no coordinates.
package org.bukkit;

public class Location {
}

// Stand-in for the Bukkit 1.12 API: something that happens on the server, handed to the listeners.
package org.bukkit.event;

public abstract class Event {
}

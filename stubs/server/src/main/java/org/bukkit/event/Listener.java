// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.Listener): marks a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}

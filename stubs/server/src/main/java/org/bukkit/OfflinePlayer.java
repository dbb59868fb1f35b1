// Stand-in for the Bukkit 1.7.10 API (org.bukkit.OfflinePlayer): only the members the callers use.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
    Player getPlayer();
}

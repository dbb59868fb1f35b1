// Stand-in for CraftBukkit's CraftOfflinePlayer: a player known by UUID (and name) who is not online.
package org.bukkit.craftbukkit;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final UUID uuid;
    private final String name;

    public CraftOfflinePlayer(CraftServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public Player getPlayer() { return server.getPlayer(uuid); }
    public boolean isOnline() { return getPlayer() != null; }
}

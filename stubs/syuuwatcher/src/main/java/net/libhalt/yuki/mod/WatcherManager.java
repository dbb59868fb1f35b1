// Replaces YukiMod's watcher manager (YukiModPlugin.getInstance().getWatcherManager()), written from its callers.
package net.libhalt.yuki.mod;

import org.bukkit.entity.Player;

public class WatcherManager {

    /** A watcher is a player holding this permission node. */
    public static final String NODE = "syuuwatcher.watcher";

    public boolean isWatcher(Player player) {
        return player.hasPermission(NODE);
    }
}

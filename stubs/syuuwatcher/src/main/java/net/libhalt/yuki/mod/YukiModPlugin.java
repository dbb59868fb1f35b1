// Replaces YukiMod's plug-in class (net.libhalt.yuki.mod.YukiModPlugin), written from its callers.
package net.libhalt.yuki.mod;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class YukiModPlugin extends JavaPlugin {

    private static YukiModPlugin instance;
    private final WatcherManager watcherManager = new WatcherManager();

    public YukiModPlugin() {
        instance = this;
    }

    public static YukiModPlugin getInstance() {
        return instance;
    }

    public WatcherManager getWatcherManager() {
        return watcherManager;
    }

    /** The node is granted to nobody by default, ops included. */
    @Override
    public void onEnable() {
        PluginManager manager = getServer().getPluginManager();
        if (manager.getPermission(WatcherManager.NODE) == null) {
            manager.addPermission(new Permission(WatcherManager.NODE, PermissionDefault.FALSE));
        }
    }
}

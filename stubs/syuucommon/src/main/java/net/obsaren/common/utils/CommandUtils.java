// Replaces SyuuCommon's CommandUtils, written from its callers.
package net.obsaren.common.utils;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;

public class CommandUtils {

    /** Registers the node with its default; the first registration of a node wins. */
    public static void registerPermission(String node, PermissionDefault permissionDefault) {
        PluginManager manager = Bukkit.getServer().getPluginManager();
        if (manager.getPermission(node) == null) {
            manager.addPermission(new Permission(node, permissionDefault));
        }
    }
}

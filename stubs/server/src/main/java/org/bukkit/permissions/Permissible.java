// Stand-in for the Bukkit 1.7.10 API (org.bukkit.permissions.Permissible): something that holds permissions.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);

    boolean isOp();
}

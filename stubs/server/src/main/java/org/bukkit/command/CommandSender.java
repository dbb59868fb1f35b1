// Stand-in for the Bukkit 1.7.10 API (org.bukkit.command.CommandSender): a player or the console.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);

    String getName();
}

// Stand-in for the Bukkit 1.7.10 API (org.bukkit.command.ConsoleCommandSender): the server console as a sender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}

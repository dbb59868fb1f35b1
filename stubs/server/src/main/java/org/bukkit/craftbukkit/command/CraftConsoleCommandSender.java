// Stand-in for CraftBukkit's org.bukkit.craftbukkit.command.CraftConsoleCommandSender: the console, printing to the server's output.
package org.bukkit.craftbukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.CraftServer;

public class CraftConsoleCommandSender implements ConsoleCommandSender {
    /** Printed as "[console] text", colour codes stripped. */
    @Override
    public void sendMessage(String message) {
        ((CraftServer) Bukkit.getServer()).output("[console] " + ChatColor.stripColor(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    /**
     * True for every node here, unlike Bukkit, where nodes defaulting to FALSE or NOT_OP are
     * denied to the console.
     */
    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}

// Replaces SyuuCommon's PermissionCondition, written from its callers.
package net.obsaren.common.command.condition;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PermissionCondition implements Condition {

    private final String node;

    public PermissionCondition(String node) {
        this.node = node;
    }

    @Override
    public boolean canProcess(Player player, String[] args) {
        if (player.hasPermission(node)) {
            return true;
        }
        player.sendMessage(ChatColor.RED + "You do not have permission to do that.");
        return false;
    }
}

/*
 * Flips the plugin-wide EOTW flag on the Popura instance and echoes its new value to the sender.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class EOTWModeCommand extends Command {

    public EOTWModeCommand() {
        super("eotw");

        // The FALSE default means even operators lack this node until it is granted explicitly.
        // DisbandAllCommand checks the same node.
        CommandUtils.registerPermission("popura.admin.eotw", PermissionDefault.FALSE);

        addCondition(new PermissionCondition("popura.admin.eotw"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        PopuraPlugin.getInstance().getPopura().setEotw(!PopuraPlugin.getInstance().getPopura().isEotw());
        player.sendMessage("EOTW: " + PopuraPlugin.getInstance().getPopura().isEotw());
    }
}

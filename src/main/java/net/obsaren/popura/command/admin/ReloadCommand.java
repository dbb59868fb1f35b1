/*
 * Reloads configuration in a fixed order: the plugin config file, the language texts, the Popura
 * config, then the faction tab manager. It then reports success to the admin.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class ReloadCommand extends Command {

    public ReloadCommand() {
        super("reload");

        CommandUtils.registerPermission("popura.admin.reload", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.reload"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        // No exception is caught here. If any step throws, the later steps and the success message
        // are skipped.
        PopuraPlugin.getInstance().reloadConfig();
        PopuraPlugin.getInstance().loadLanguage();
        PopuraPlugin.getInstance().getPopura().reloadConfig();
        PopuraPlugin.getInstance().getPopura().getFactionTabManager().reload();

        player.sendMessage("Successfully reloaded configurations");
    }


}

/*
 * Toggles a build flag on the running player's own faction record and tells him its new value. The
 * constructor registers the operator-default permission node before adding the condition that
 * checks that same node.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class BuildCommand extends Command {

    public BuildCommand() {
        super("build");

        CommandUtils.registerPermission("popura.admin.build", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.build"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        FactionPlayer factionTarget = factionDataManager.getPlayer(player);
        // Flips the current value instead of reading an argument, so running the command twice
        // restores the original setting. Nothing is queued to the save thread here.
        factionTarget.setBuildAllowed(!factionTarget.isBuildAllowed());

        player.sendMessage("Build Allowed has been changed to: " + factionTarget.isBuildAllowed());
    }
}

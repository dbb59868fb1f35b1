/*
 * Removes the running admin from his own faction through the manager's leave call. If he has no
 * faction, he is told in red that no faction exists.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class LeaveCommand extends Command {

    public LeaveCommand() {
        super("leave");

        CommandUtils.registerPermission("popura.admin.leave", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.leave"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();

        // A null player record and a record with no faction both fall through to the error branch.
        // getPlayer is called up to three times before the record is stored.
        if (factionDataManager.getPlayer(player) != null && factionDataManager.getPlayer(player).getFaction() != null) {
            FactionPlayer factionPlayer = factionDataManager.getPlayer(player);
            Faction faction = factionPlayer.getFaction();

            // The flags true and false are passed to leave unchanged. This branch sends no message
            // of its own, so any confirmation must come from leave.
            factionDataManager.leave(faction, factionPlayer, true, false);
        } else {
            player.sendMessage(ChatColor.RED + "Faction not exist");
        }
    }
}

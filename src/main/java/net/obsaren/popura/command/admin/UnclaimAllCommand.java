/*
 * Removes every claim owned by a NORMAL faction in one step, then announces it to the whole
 * server. Factions of any other FactionType keep their regions. Factions without a claim are
 * skipped, so unClaim is only called on a faction that has one.
 */
package net.obsaren.popura.command.admin;

import com.google.common.collect.Lists;

import java.util.List;

import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionType;
import net.obsaren.popura.faction.bean.Faction;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class UnclaimAllCommand extends Command {

    public UnclaimAllCommand() {
        super("unclaimall");
        // The guard is the popura.admin.eotw permission, not one named after this command.
        CommandUtils.registerPermission("popura.admin.eotw", PermissionDefault.OP);
        addCondition(new PermissionCondition("popura.admin.eotw"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
        // The loop runs over a copy of the faction collection, so it is not disturbed if unClaim
        // changes the manager's own collection.
        List<Faction> allFactions = Lists.newArrayList(factionDataManager.getAllFactions());

        for(Faction faction : allFactions) {
            if(faction.getFactionType() == FactionType.NORMAL) {
                if(faction.getClaimedRegion() != null) {
                    factionDataManager.unClaim(faction);
                }
            }
        }

        // The broadcast is sent even when no faction had a claim to remove.
        Bukkit.broadcastMessage(ChatColor.DARK_AQUA + "ALL CLAIMS HAS BEEN UNCALIMED / 全てのクレイムを解除しました。");
    }
}

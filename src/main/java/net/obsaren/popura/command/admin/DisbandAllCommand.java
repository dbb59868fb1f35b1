/*
 * Removes every normal faction that holds a claimed region, then broadcasts to the whole server
 * that all factions were disbanded. It walks a snapshot of the manager's factions and hands each
 * match to removeFaction.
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

public class DisbandAllCommand extends Command {

    public DisbandAllCommand() {
        super("disbandall");

        // Uses the same permission node as the EOTW toggle, so a player allowed one of these
        // commands passes the other's check too.
        CommandUtils.registerPermission("popura.admin.eotw", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.eotw"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
        // Copies the collection into a new list first, so removals made by removeFaction during
        // the loop do not change the list being iterated.
        List<Faction> allFactions = Lists.newArrayList(factionDataManager.getAllFactions());

        for(Faction faction : allFactions){
            // Factions of any other type, and normal factions with no claimed region, are left in
            // place. The broadcast goes out even when nothing matched.
            if(faction.getFactionType() == FactionType.NORMAL && faction.getClaimedRegion() != null){
                factionDataManager.removeFaction(faction);
            }
        }

        Bukkit.broadcastMessage(ChatColor.DARK_AQUA + "ALL FACTION HAS BEEN DISBANDED");
    }
}

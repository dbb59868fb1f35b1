/*
 * Sets the sender's faction focus to an online player chosen by name. The old focus, found by
 * stored name, has its name tags refreshed for everyone only if still online, then the faction is
 * told and the new focus is broadcast through the name tag manager.
 */
package net.obsaren.popura.command;

import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class FocusCommand extends Command
{
    public FocusCommand() {
        super("focus");
        addCondition(new MustBeInFactionAndOfficer(), new String[0]);
    }

    @Override
    public void proccess(Player player, String[] args) {
    
        // Looks up the data manager through the plugin class, while the steps below use
        // getInstance.
        FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
        
        // Getting target
        Player target = Bukkit.getPlayer(args[0]);
        // args[0] is read without a length check; minargs returns 1.
        if (target == null) {
            player.sendMessage(ChatColor.GREEN + "Target must be online");
            return;
        }
        
        // Getting faction
        Faction faction = factionDataManager.getPlayer(player).getFaction();
        
        // The focus changes first, then the previous focus's name tags are refreshed so they lose
        // the focus styling before the new target is broadcast.
        String previous = faction.getFocus();
        faction.setFocus(target.getName());
        if (previous != null) {
            Player before = Bukkit.getPlayer(previous);
            if (before != null) {
                PopuraPlugin.getInstance().getPopura().getNameTagManager().updatePlayerForOnlinePlayers(before);
            }
        }
        faction.sendLocalizedText("FACTION_FOCUS_SET", factionDataManager.getPlayer(target));
        PopuraPlugin.getInstance().getPopura().getNameTagManager().broadcastFocus(faction);
    }
    
    @Override
    public int minargs() {
        return 1;
    }
}

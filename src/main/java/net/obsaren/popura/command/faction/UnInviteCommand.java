/*
 * Withdraws a pending invitation from the sender's faction, looked up by the faction and the first
 * argument. If none matches, the sender is only told so.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionInvitation;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class UnInviteCommand extends Command{

	public UnInviteCommand() {
		super("uninvite");
		
		addCondition(new MustBeInFactionAndOfficer());
		
	}

	@Override
	public void proccess(Player player, String[] args) {
		FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
		
		Faction faction = factionDataManager.getPlayer(player).getFaction();
		FactionInvitation invitation = factionDataManager.getInvitation(faction, args[0]);
		if(invitation != null){
			// The confirmation is sent before unInvite is called.
			player.sendMessage(ChatColor.GREEN + "un invited");
			factionDataManager.unInvite(faction, invitation);
		}else{
			player.sendMessage(ChatColor.GREEN + "not invited");
		}	
	}
	
	/**
	 * Declares one required argument, the key used for the invitation lookup.
	 */
	public int minargs(){
		return 1;
	}

}

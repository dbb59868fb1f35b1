/*
 * Ends an alliance between the sender's faction and another faction named by the first argument,
 * which may be a faction name or an online player's name. The target is resolved, checked against
 * the sender's ally list, then passed to the data manager's unAlly.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class UnAllyCommand extends Command{

	public UnAllyCommand() {
		super("unally");
		
		addCondition(new MustBeInFactionAndOfficer());
		
	}

	@Override
	public void proccess(Player player, String[] args) {
		FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
		
		Faction myfaction = factionDataManager.getPlayer(player).getFaction();
		
		String target = args[0];
		// A faction name is tried first. Only when no faction matches is the argument looked up as
		// an online player, whose faction is then used.
		Faction faction = factionDataManager.getFaction(args[0]);
		if(faction == null){
			Player otherplayer = Bukkit.getPlayer(target);
			if(otherplayer != null){
				FactionPlayer fotherplayer = factionDataManager.getPlayer(otherplayer);
				if(fotherplayer != null){
					if(fotherplayer.getFaction() != null){
						faction = fotherplayer.getFaction();
					}
				}
			}
		}

		if(faction == null){
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_FOUND");
			return;
		}

		// The target must already be in the sender's faction's ally collection, or nothing is
		// changed.
		if(!myfaction.getAllies().contains(faction)){
			player.sendMessage("You are not allied with this faction");
			return;
		}
		
		factionDataManager.unAlly(myfaction, faction);	
	}
	
	public int minargs(){
		return 1;
	}

}

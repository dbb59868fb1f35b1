/*
 * Releases the sender's faction's claimed region through the data manager, or tells the sender
 * there is no claim.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;

import org.bukkit.entity.Player;

public class UnclaimCommand extends Command{

	public UnclaimCommand() {
		super("unclaim");
		
		addCondition(new MustBeInFactionAndOfficer());
		
	}

	@Override
	public void proccess(Player player, String[] args) {
		FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
		
		Faction faction = factionDataManager.getPlayer(player).getFaction();
		
		// A null claimed region means the faction has nothing to release, so unClaim is called
		// only when a region is set. The success message goes out before the call.
		if(faction.getClaimedRegion() != null){
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_UNCLAIMED");
			factionDataManager.unClaim(faction);
		}else{
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_MISSING");
		}
	}

}

/*
 * Lets a faction member leave on their own, at a cost to the faction. A raidable faction can't be
 * left, a leader can't leave while others remain, and a sole member is told to disband instead. A
 * successful leave sends the confirmation, removes the player, takes one point of DTR, freezes
 * DTR, queues the faction for saving and refreshes name tags.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFaction;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.entity.Player;

public class ForceLeaveCommand extends Command {
	
	public ForceLeaveCommand() {
		super("forceleave");
		addAllias("fleave");
		addCondition(new MustBeInFaction());
	}
	
	
	@Override
	public void proccess(Player player, String[] args) {
		
		FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
		
		FactionPlayer fp = factionDataManager.getPlayer(player);
		
		Faction faction = fp.getFaction();
		
		// Checked before the member count, so in a raidable faction even leaders and sole members
		// get the raidable message.
		if(faction.isTrulyRaidable()) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_CANT_LEAVE_RAIDABLE");
			return;
		}
		
		if(faction.getPlayers().size() > 1) {
			if(fp.getRole() == FactionRole.LEADER) {
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_CANT_LEAVE_LEADER");
				return;
			}
			// Sent before leave, while the faction passed in is still the player's own.
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_LEFT", factionDataManager.getPlayer(player).getFaction());
			factionDataManager.leave(factionDataManager.getPlayer(player).getFaction(), factionDataManager.getPlayer(player), false, false);
			faction.setDtr(faction.getDtr()-1);
			// 30 * 60 * 1000 = 1,800,000, which is thirty minutes when read as milliseconds.
			faction.freezeDTR(30 * 60 * 1000);
			PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);
			PopuraPlugin.getInstance().getPopura().getNameTagManager().resendAllWithNotify(player);
			return;
		} else {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_CANT_LEAVE_DISBAND");
			return;
		}
	}

}

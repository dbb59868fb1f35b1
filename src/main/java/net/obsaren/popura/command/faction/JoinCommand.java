/*
 * Lets a player without a faction accept an invitation and join. The argument is resolved to a
 * faction, and the faction's size is checked against the configured maximum. The join only goes
 * ahead when an invitation from that faction to the sender exists. On success the joiner and the
 * faction are told, and name tags are refreshed.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionInvitation;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class JoinCommand extends Command {

	public JoinCommand() {
		super("join");
		addAllias("accept");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void proccess(Player sender, String[] args) {
	
		FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
		
		// A player with no FactionPlayer record, or whose faction is null, counts as factionless
		// and may continue.
		if (factionDataManager.getPlayer(sender) != null && factionDataManager.getPlayer(sender).getFaction() != null) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(sender, "FACTION_ALREADY_IN");
			return;
		}
		
		// Resolve the faction through an online member first, then by faction name
		Player target = Bukkit.getPlayer(args[0]);
		
		Faction faction = null;
		
		if (target != null) {
			if (factionDataManager.getPlayer(target) != null) {
				faction = factionDataManager.getPlayer(target).getFaction();
			}
		}
		
		if (faction == null) {
			faction = factionDataManager.getFaction(args[0]);
		}
		
		if (faction == null) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(sender, "FACTION_NOT_FOUND");	
			return;
		}
		
		// A faction is full at or above the maximum: with a limit of 10, a faction of 10 refuses
		// and one of 9 accepts.
		if (faction.getPlayers().size() >= PopuraPlugin.getInstance().getPopura().getPopuraConfig().getMaxPlayerPerFac()) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(sender, "FACTION_FULL");
			return;
		}
		
		FactionInvitation invitation = factionDataManager.getInvitation(faction, sender);
		
		if (invitation != null) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(sender, "FACTION_JOIN", faction);
			factionDataManager.join(sender, faction, invitation);
			// Sent after join, with the sender's FactionPlayer looked up again at that point.
			faction.sendLocalizedText("FACTION_JOINED", factionDataManager.getPlayer(sender));
			PopuraPlugin.getInstance().getPopura().getNameTagManager().resendAllWithNotify(sender);
		} else {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(sender, "FACTION_MUST_BE_INVITE");
		}
		
		
	}

	public int minargs() {
		return 1;
	}

}

/*
 * Lets a faction officer re-invite a player who was kicked from the faction, spending one of the
 * faction's force invites. The named player must be online, must be on the faction's kicked list
 * and must not already be invited, and the faction's force-invite count must be above zero. The
 * checks run in that order, and each failure replies to the sender and stops.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ForceInviteCommand extends Command {
	
	public ForceInviteCommand() {
		super("forceinvite");
		addAllias("finvite");
		addCondition(new MustBeInFactionAndOfficer());
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void proccess(Player sender, String[] args) {
		
		FactionDataManager fdm = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
		
		Player player = Bukkit.getPlayer(args[0]);
		
		if (player == null) {
			sender.sendMessage(ChatColor.GREEN + "Invitation must be online");
			return;
		}
		
		Faction faction = fdm.getPlayer(sender).getFaction();
		
		if(!faction.getKicked().contains(player.getUniqueId())) {
			sender.sendMessage(ChatColor.GREEN + "You can only invite kicked player");
			return;
		}
		
		// A count of zero or below blocks the invite, so this path never spends the counter below
		// zero.
		if(faction.getForceInvites() <= 0) {
			sender.sendMessage(ChatColor.GREEN + "You dont have force invites");
			return;
		}
		
		if (fdm.getInvitation(faction, player) == null) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_INVITE", fdm.getPlayer(sender).getFaction());
			fdm.invite(fdm.getPlayer(sender).getFaction(), player);
			// Decremented only after the invitation is created. With 2 force invites left, a
			// successful call leaves 1 and reports that number to the sender.
			faction.setForceInvites(faction.getForceInvites() - 1);
			sender.sendMessage(ChatColor.GREEN + "invited force invites = " + faction.getForceInvites());
		} else {	
			sender.sendMessage(ChatColor.GREEN + "already invited");
		}
	}

	public int minargs() {
		return 1;
	}
	
}

/*
 * Lets a faction officer invite an online player to the sender's faction. When the config requires
 * force invites, players on the faction's kicked list are refused, so only the force-invite
 * command can bring them back. A duplicate invitation is refused. Otherwise both the sender and
 * the invited player are notified and the invitation is recorded.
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

public class InviteCommand extends Command {

	public InviteCommand() {
		super("invite");
		addCondition(new MustBeInFactionAndOfficer());
	}

	@Override
	public void proccess(Player sender, String[] args) {
		
		FactionDataManager fdm = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
		
		Player player = Bukkit.getPlayer(args[0]);
		
		if (player == null) {
			sender.sendMessage(ChatColor.GREEN + "Invitation must be online");
			return;
		}
		
		Faction faction = fdm.getPlayer(sender).getFaction();
		
		// With this option off, kicked players can be invited like anyone else.
		if(PopuraPlugin.getInstance().getPopura().getPopuraConfig().isRequireForceInvites()) {
			if(faction.getKicked().contains(player.getUniqueId())) {
				sender.sendMessage(ChatColor.GREEN + "You can not invite kicked player");
				return;
			}
		}
		
		if (fdm.getInvitation(faction, player) == null) {
			// The sender's confirmation is filled from the invited player's FactionPlayer record.
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(sender, "FACTION_INVITATION_DONE", fdm.getPlayer(player));
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_INVITE", fdm.getPlayer(sender).getFaction());
			fdm.invite(fdm.getPlayer(sender).getFaction(), player);
		} else {	
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(sender, "FACTION_INVITATION_ALREADY");
		}
	}

	public int minargs() {
		return 1;
	}
}

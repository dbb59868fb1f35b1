/*
 * Removes a member from the kicking officer's faction at a DTR cost. An online target is kicked at
 * once. Otherwise the name is resolved as an offline player on an async task, and the result is
 * handed back to the main thread before kick runs. kick checks raidability, shared faction and
 * rank, and refuses any kick that would drop DTR to zero or below. It then deducts DTR, announces
 * the kick and removes the member.
 */
package net.obsaren.popura.command.faction;

import java.text.DecimalFormat;
import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class KickCommand extends Command {
	
	public KickCommand() {
		super("kick");
		addCondition(new MustBeInFactionAndOfficer());
	}

	@Override
	public void proccess(final Player player, final String[] args) {
		
		Player target = Bukkit.getPlayer(args[0]);

		if (target != null) {
			kick(player, target.getUniqueId());
			return;
		}
		
		new BukkitRunnable() {
			@Override
			public void run() {
				// The by-name offline player lookup can block, so it runs off the main thread.
				OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
				UUID found = null;
				if (target != null) {
					found = target.getUniqueId();
				}
				
				final UUID finalFound = found;
				
				// kick reads and changes faction data and sends messages, so it is scheduled back
				// on the main thread.
				new BukkitRunnable() {

					@Override
					public void run() {
						if (finalFound != null) {
							kick(player, finalFound);
						} else {
							SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "TARGET_MUST_BE_SAME_FACTION");
						}
						
					}
					
				}.runTask(PopuraPlugin.getInstance());			
			}
		}.runTaskAsynchronously(PopuraPlugin.getInstance());
		
	}
	
	public void kick(Player player, UUID targetId) {
		final FactionDataManager fm = PopuraPlugin.getInstance().getPopura().getFactionDataManager();

		FactionPlayer self = fm.getPlayer(player);
		FactionPlayer target = fm.getPlayer(targetId);
		
		if(self.getFaction().isTrulyRaidable()) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_CANT_KICK_RAIDABLE");
			return;
		}
		
		if (target == null || target.getFaction() == null || !target.getFaction().equals(self.getFaction())) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "TARGET_MUST_BE_SAME_FACTION");
			return;
		}
		
		// Leaders can't be kicked. Officers can be kicked only by the leader, and members by any
		// officer who passes the command condition.
		if (target.getRole() == FactionRole.LEADER) {
			player.sendMessage(ChatColor.RED + "Target must be not be leader");
			return;
		}
		
		if (target.getRole() == FactionRole.OFFICER) {
			if (self.getRole() != FactionRole.LEADER) {
				player.sendMessage(ChatColor.RED + "You must be leader to kick officer");
				return;
			}
		}
		
		// The DTR left after the loss must stay above zero. With DTR 1.5 and a loss of 1.0 the
		// kick goes ahead and leaves 0.5, while DTR 1.0 is refused.
		if(self.getFaction().getDtr() - PopuraPlugin.getInstance().getPopura().getPopuraConfig().getKickDTRLoss() <= 0D) {
			player.sendMessage(ChatColor.RED + "You can not do this. This will make you go raidable.");
			return;
		}
		
		self.getFaction().setDtr(self.getFaction().getDtr() - PopuraPlugin.getInstance().getPopura().getPopuraConfig().getKickDTRLoss());
		
		// Announced before leave, while the target is still a member of the faction.
		target.getFaction().sendLocalizedText("FACTION_TARGET_KICKED", target, target.getFaction(), self);
		fm.leave(target.getFaction(), target, false, true);
		PopuraPlugin.getInstance().getPopura().getNameTagManager().resendAllWithNotify(player);

	}

	public int minargs() {
		return 1;
	}
	
	private final static DecimalFormat formatter = new DecimalFormat("0.00");
	
}

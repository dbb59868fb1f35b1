/*
 * Hands faction leadership to an officer of the same faction. The name is always resolved as an
 * offline player on an async task, and the role change then runs back on the main thread. The
 * current leader becomes an officer and the target becomes leader. The faction is then told and
 * queued for saving.
 */
package net.obsaren.popura.command.faction;

import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndCoLeader;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class LeaderCommand extends Command {
	
	public LeaderCommand() {
		super("leader");
		addAllias("admin");
		addCondition(new MustBeInFactionAndCoLeader());
	}

	@Override
	public void proccess(final Player player, final String[] args) {

		final FactionDataManager fm = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
		
		// Looked up on the main thread before the async work, then reused inside the inner task.
		final FactionPlayer self = fm.getPlayer(player);
		
		new BukkitRunnable() {
			@Override
			public void run() {
				OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
				UUID found = null;
				if (target != null) {
					found = target.getUniqueId();
				}
				
				final UUID finalFound = found;
				
				new BukkitRunnable() {

					@Override
					public void run() {
						if (finalFound != null) {
							FactionPlayer target = fm.getPlayer(finalFound);
							
							// The target must have a record whose faction equals the sender's
							// faction.
							if (target == null || target.getFaction() == null || !target.getFaction().equals(self.getFaction())) {
								SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "TARGET_MUST_BE_SAME_FACTION");
								return;
							}
							
							// Only officers can be promoted, so a plain member must first become
							// an officer.
							if (target.getRole() != FactionRole.OFFICER) {
								player.sendMessage(ChatColor.RED + "Target must be in officer role");
								return;
							}
							
							// Demotes whoever getLeader returns, which need not be the sender. The
							// demotion happens before the target is promoted.
							self.getFaction().getLeader().setRole(FactionRole.OFFICER);
							target.setRole(FactionRole.LEADER);
							target.getFaction().sendLocalizedText("FACTION_LEADER_CHANGED", self, target);
							PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(target.getFaction());
						} else {
							SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "TARGET_MUST_BE_SAME_FACTION");
						}
						
					}
					
				}.runTask(PopuraPlugin.getInstance());			
			}
		}.runTaskAsynchronously(PopuraPlugin.getInstance());
	}



	public int minargs() {
		return 1;
	}

}

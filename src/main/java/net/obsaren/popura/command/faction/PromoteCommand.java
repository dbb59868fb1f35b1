/*
 * Promotes a member of the sender's faction to officer by name. An online player is resolved at
 * once; otherwise the offline player lookup runs on an async task and the result is handed back to
 * the main thread with runTask before promote touches faction data. promote accepts only targets
 * in the same faction who hold the MEMBER role, announces the promotion to the faction, and queues
 * the faction for saving.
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

public class PromoteCommand extends Command {

	/**
	 * The command answers to "officer" and four aliases, and the sender must be a co-leader in a
	 * faction.
	 */
	public PromoteCommand() {
		super("officer");
		addAllias("promote");
		addAllias("mod");
		addAllias("prom");
		addAllias("captain");
		addCondition(new MustBeInFactionAndCoLeader());
	}

	@Override
	public int minargs() {
		return 1;
	}

	@Override
	public void proccess(final Player player, final String[] args) {
		// minargs of 1 guarantees args[0] exists here.
		Player target = Bukkit.getPlayer(args[0]);

		if (target != null) {
			promote(player, target.getUniqueId());
		} else {
			// The offline lookup runs off the main thread, and only its UUID crosses back.
			new BukkitRunnable() {
				@Override
				public void run() {
					OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
					UUID targetUUID = null;
					if (target != null) {
						targetUUID = target.getUniqueId();
					}
					final UUID found = targetUUID;

					// Switches back to the main thread so promote and the messages run
					// synchronously.
					new BukkitRunnable() {
						@Override
						public void run() {
							if (found != null) {
								promote(player, found);
							} else {
								SyuuCommon.getInstance().getTranslation().sendLocalizedText(player,
								        "TARGET_MUST_BE_SAME_FACTION");
							}
						}
					}.runTask(PopuraPlugin.getInstance());

				}
			}.runTaskAsynchronously(PopuraPlugin.getInstance());

		}
	}

	/**
	 * player is the sender and uuid the target; both go through the data manager, and a target
	 * with no FactionPlayer or faction gets the same-faction error.
	 */
	public void promote(Player player, UUID uuid) {
		FactionDataManager dataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
		FactionPlayer self = dataManager.getPlayer(player);
		FactionPlayer target = dataManager.getPlayer(uuid);

		if (target != null && target.getFaction() != null && target.getFaction().equals(self.getFaction())) {
			// Officers and leaders are rejected, so repeating the command cannot change an
			// existing higher role.
			if (target.getRole() != FactionRole.MEMBER) {
				player.sendMessage(ChatColor.RED + "Target must be in member role. not officer or leader");
				return;
			}

			target.setRole(FactionRole.OFFICER);
			target.getFaction().sendLocalizedText("TARGET_PROMOTED_OFFICER", target);
			// The role change is queued for the faction save thread rather than written here.
			PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(target.getFaction());
		} else {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "TARGET_MUST_BE_SAME_FACTION");
		}
	}

}

/*
 * Shows faction info. With no argument it shows the sender's own faction; with a name, it looks
 * that name up as a faction at once and also resolves it as a player name on an async task, then
 * shows that player's faction back on the main thread.
 */
package net.obsaren.popura.command.faction;

import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ShowCommand extends Command {

	public ShowCommand() {
		super("show");
		addAllias("who");
	}

	@Override
	public void proccess(final Player player, String[] args) {
		final FactionDataManager factionDataManager =
		        PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();

		// Without an argument the sender's own FactionPlayer is used; no faction or no record
		// gives the not-in-faction message.
		if (args.length == 0) {
			FactionPlayer factionPlayer = factionDataManager.getPlayer(player);

			if (factionPlayer != null && factionPlayer.getFaction() != null) {
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_SHOW", factionPlayer.getFaction());
			} else {
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_IN");
			}
		} else {
			// The offline player lookup runs async, and the faction lookup is switched back to the
			// main thread.
			new BukkitRunnable() {
				@Override
				public void run() {
					@SuppressWarnings("deprecation")
					UUID uuid = Bukkit.getOfflinePlayer(args[0]).getUniqueId();

					// This reply is scheduled later, so it arrives after the direct faction lookup
					// below; a name that is both a faction and a member can show FACTION_SHOW
					// twice.
					new BukkitRunnable() {
						@Override
						public void run() {
							FactionPlayer factionPlayer = factionDataManager.getPlayer(uuid);

							if (factionPlayer != null && factionPlayer.getFaction() != null) {
								SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_SHOW",
								        factionPlayer.getFaction());
							} else {
								SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "TARGET_MUST_BE_IN_FACTION");
							}
						}
					}.runTask(PopuraPlugin.getInstance());
				}
			}.runTaskAsynchronously(PopuraPlugin.getPlugin(PopuraPlugin.class));

			// This runs right away, before the async task finishes, and sends nothing when no
			// faction has that name.
			Faction faction = factionDataManager.getFaction(args[0]);
			if (faction != null) {
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_SHOW", faction);
			}
		}
	}
}

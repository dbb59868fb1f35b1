/*
 * Parses an optional page number and asks the faction data manager to send the faction list page
 * to the player.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;

import org.bukkit.entity.Player;

public class ListCommand extends Command {

	public ListCommand() {
		super("list");
	}

	public void proccess(Player player, String[] args) {
		FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura()
				.getFactionDataManager();
		// Page stays 1 when no argument is given or when args[0] is not an integer, because the
		// NumberFormatException is swallowed.
		int page = 1;
		if (args.length >= 1) {
			try {
				page = Integer.valueOf(args[0]);
			} catch (NumberFormatException e) {
			}
		}
		factionDataManager.sendList(player, page);
	}
}

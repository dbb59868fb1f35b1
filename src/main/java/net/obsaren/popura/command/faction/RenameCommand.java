/*
 * Renames the sender's faction with a one-minute per-player cooldown. The cooldown map is checked
 * first, then a new expiry is stored and a delayed task clears it, and only then is the new name
 * validated and checked for a clash before the rename is broadcast.
 */
package net.obsaren.popura.command.faction;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class RenameCommand extends Command {
	/**
	 * Maps player UUID to the epoch-millisecond time when the cooldown ends; it is read on the
	 * main thread and cleared both here and by a scheduled task.
	 */
	private Map<UUID, Long> renameCooldown = Maps.newHashMap();

	public RenameCommand() {
		super("rename");
		addCondition(new MustBeInFactionAndOfficer());
	}

	@Override
	public int minargs() {
		return 1;
	}

	public void proccess(final Player player, String[] args) {
		// An entry whose time has passed is removed and the command continues; otherwise the
		// remaining time is shown in words.
		if (renameCooldown.containsKey(player.getUniqueId())) {
			long exp = renameCooldown.get(player.getUniqueId());
			if (System.currentTimeMillis() < exp) {
				player.sendMessage("You can not do this for another "
				        + DurationFormatUtils.formatDurationWords(exp - System.currentTimeMillis(), true, true));
				return;
			} else {
				renameCooldown.remove(player.getUniqueId());
			}
		}

		// The cooldown is stored before the name is validated, so an invalid or taken name still
		// starts the wait.
		renameCooldown.put(player.getUniqueId(), System.currentTimeMillis() + 60000L);

		// 1180 ticks is about 59 seconds at 20 ticks per second, so the entry is usually cleared
		// just before the 60000 ms expiry.
		new BukkitRunnable() {
			public void run() {
				renameCooldown.remove(player.getUniqueId());
			}
		}.runTaskLater(PopuraPlugin.getInstance(), 1180L);
		FactionDataManager factionManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura()
		        .getFactionDataManager();
		FactionPlayer factionPlayer = factionManager.getPlayer(player);
		Faction faction = factionPlayer.getFaction();

		String newName = args[0];
		// The name must be 3 to 16 characters, all ASCII printable and letters or digits, so "ab"
		// or "my-fac" are rejected.
		if (newName.length() < 3 || newName.length() > 16 || !StringUtils.isAsciiPrintable(newName)
		        || !StringUtils.isAlphanumeric(newName)) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NAME_INVALID");
			return;
		}

		// A name already used by a faction sends the already-exist message instead of renaming.
		if (factionManager.getFaction(newName) == null) {
			String name = faction.getName();

			factionManager.rename(faction, newName);

			// The old name is captured before rename so the broadcast shows both the old name and
			// the renamed faction.
			SyuuCommon.getInstance().getTranslation().broadcastLocalized("FACTION_RENAMED", name, faction);
		} else {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_ALREADY_EXIST");
		}
	}
}

/*
 * Shows the top ten factions for a player data type. With no argument, an unknown type, or a type
 * the data manager cannot query, the list of types is sent instead. Otherwise each returned name
 * is resolved to a faction and listed with its rank.
 */
package net.obsaren.popura.command.faction;

import com.google.common.base.Joiner;

import java.util.List;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.PlayerDataType;
import net.obsaren.popura.faction.bean.Faction;

import org.apache.commons.lang.WordUtils;
import org.bukkit.entity.Player;

public class TopCommand extends Command {

	public TopCommand() {
		super("top");
	}

	public void proccess(Player player, String[] args) {
		// With no argument, all PlayerDataType values are joined with ", " and sent as the list of
		// valid types.
		if (args.length <= 0) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_TOP_TYPES",
			        Joiner.on(", ").join(PlayerDataType.values()));
		} else {
			PlayerDataType type = null;

			// The argument is upper-cased before valueOf, so "kills" and "KILLS" match the same
			// constant, and a failed parse falls back to the type list.
			try {
				type = PlayerDataType.valueOf(args[0].toUpperCase());
			} catch (Exception e) {
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_TOP_TYPES",
				        Joiner.on(", ").join(PlayerDataType.values()));
				return;
			}

			// Types the data manager reports as not queryable get the same type list, not an
			// error.
			if (!PopuraPlugin.getInstance().getPopura().getFactionDataManager().isDataQueryAble(type)) {
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_TOP_TYPES",
				        Joiner.on(", ").join(PlayerDataType.values()));
				return;
			}

			// The header shows the type name capitalized, for example "KILLS" becomes "Kills".
			List<String> tops =
			        PopuraPlugin.getInstance().getPopura().getFactionDataManager().queryTopTen(type);

			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_TOP_HEADER",
			        WordUtils.capitalize(type.name().toLowerCase()));

			// i counts only names that still resolve to a faction, so ranks stay contiguous. If
			// the second name is gone, the third is shown as rank 2.
			int i = 0;
			for (String fac : tops) {
				Faction faction = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getFaction(fac);
				if (faction != null) {
					i++;
					SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_TOP_CONTENT",
					        String.valueOf(i),
					        faction);
				}
			}
		}
	}

}

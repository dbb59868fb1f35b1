/*
 * Sets the faction home at the sender's block position when the sender, who must be an officer,
 * stands inside the faction's claimed region. The home is attached to the region both ways, the
 * faction is queued for saving, and members are notified.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.claim.Position2D;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.ClaimedRegionHome;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class SetHomeCommand extends Command {
	public SetHomeCommand() {
		super("sethome");
		addAllias("sethq");
		addCondition(new MustBeInFactionAndOfficer());
	}

	@Override
	public void proccess(Player player, String[] args) {
		FactionDataManager dataMgr =
		        PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();

		FactionPlayer factionPlayer = dataMgr.getPlayer(player);

		Faction faction = factionPlayer.getFaction();

		// A faction with no claimed region cannot have a home.
		if (faction.getClaimedRegion() == null) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_MISSING");
		} else {

			Location loc = player.getLocation();
			Position2D position = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
			// Only block X and Z decide whether the player is inside; Y is stored in the home but
			// not checked.
			if (faction.getClaimedRegion().isInside(position)) {
				ClaimedRegionHome home = new ClaimedRegionHome(faction.getClaimedRegion(), loc.getWorld().getName(),
				        loc.getBlockX(),
				        loc.getBlockY(),
				        loc.getBlockZ());
				faction.getClaimedRegion().setHome(home);
				// The home is linked back to its region after being set on it, so each side refers
				// to the other.
				home.setClaimedRegion(faction.getClaimedRegion());
				// Saving is queued on the faction save thread before members are told the home
				// changed.
				PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);
				faction.sendLocalizedText("FACTION_HOME_UPDATED", faction);
			} else {
				player.sendMessage(ChatColor.RED + "Must be in your Claim");
			}
		}
	}

}

/*
 * Runs the faction leave command for a player, who must already be in a faction. The player is
 * refused, in this order, when the faction is truly raidable, when the player is its only member,
 * or when the player is its leader. A non-leader may also be refused when the config forbids
 * leaving inside a claim and the player stands in the faction's claimed region. Otherwise the
 * player is told they left, removed through the data manager, and name tags are re-sent.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.claim.Position2D;
import net.obsaren.popura.command.condition.MustBeInFaction;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class LeaveCommand extends Command {

	public LeaveCommand() {
		super("leave");
		addCondition(new MustBeInFaction());
	}

	/**
	 * The MustBeInFaction condition registered in the constructor is what lets the faction lookups
	 * below be used without null checks.
	 */
	public void proccess(Player player, String[] args) {
		FactionDataManager dataMgr = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();

		FactionPlayer factionPlayer = dataMgr.getPlayer(player);
		Faction faction = factionPlayer.getFaction();

		// This check runs before every other one, so even the leader or a sole member only sees
		// the raidable message while raidable.
		if (faction.isTrulyRaidable()) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_CANT_LEAVE_RAIDABLE");
			return;
		}

		// With exactly one member, leaving is refused with the disband message; with more than
		// one, the role decides.
		if (faction.getPlayers().size() > 1) {

			if (factionPlayer.getRole() != FactionRole.LEADER) {
				// Only when leaving in a claim is disallowed is the position built from block X
				// and Z and tested against the faction's region, and a faction with no claimed
				// region never blocks.
				if (!PopuraPlugin.getInstance().getPopura().getPopuraConfig().isAllowLeaveInClaim()) {
					Location loc = player.getLocation();
					Position2D position = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());

					if (faction.getClaimedRegion() != null && faction.getClaimedRegion().isInside(position)) {
						SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_CANT_LEAVE_INSIDE");
						return;
					}
				}

				// The faction passed to the message is read before leave runs, so it is the
				// faction the player is leaving.
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_LEFT",
				        dataMgr.getPlayer(player).getFaction());
				dataMgr.leave(dataMgr.getPlayer(player).getFaction(), dataMgr.getPlayer(player), false, false);
				// Name tags are re-sent after leave so other players see the changed faction
				// membership.
				PopuraPlugin.getInstance().getPopura().getNameTagManager().resendAllWithNotify(player);
			} else {
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_CANT_LEAVE_LEADER");
			}
		} else {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_CANT_LEAVE_DISBAND");
		}
	}
}

/*
 * Toggles pillar markers for nearby claims. If the player's pillars are showing, they are hidden.
 * Otherwise each claimed region with all four corners within 125 blocks of the player has its
 * corners rendered with its own material, and the player is told how many claims were shown.
 */
package net.obsaren.popura.command.faction;

import java.util.ArrayList;
import java.util.List;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.claim.Position2D;
import net.obsaren.popura.faction.bean.ClaimedRegion;

import org.bukkit.entity.Player;

public class MapCommand extends Command {

	public MapCommand() {
		super("map");
	}

	@Override
	public void proccess(Player player, String[] args) {
		// Counts rendered claims so each one gets the next map material from the pillar renderer.
		int materialIndex = 0;
		if (PopuraPlugin.getInstance().getPopura().getPilarRenderer().isRenderActive(player)) {
			PopuraPlugin.getInstance().getPopura().getPilarRenderer().unRender(player);
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_PILLAR_HIDDEN");
		} else {
			List<Position2D> locs = new ArrayList<Position2D>();

			Position2D loc = new Position2D(player.getWorld().getName(), player.getLocation().getBlockX(),
			        player.getLocation().getBlockZ());
			// Corners are built from the region's min and max X and Z, giving every combination of
			// the two X values with the two Z values.
			for (ClaimedRegion claimed : PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegions()) {
				Position2D corner1 = new Position2D(claimed.getWorld(), claimed.getMaxX(), claimed.getMaxZ());
				Position2D corner2 = new Position2D(claimed.getWorld(), claimed.getMaxX(), claimed.getMinZ());
				Position2D corner3 = new Position2D(claimed.getWorld(), claimed.getMinX(), claimed.getMaxZ());
				Position2D corner4 = new Position2D(claimed.getWorld(), claimed.getMinX(), claimed.getMinZ());

				// A claim is shown only if every corner is near, so a large claim whose far corner
				// is more than 125 blocks away is skipped even if the player stands inside it.
				if (isNearBy(loc, corner1, corner2, corner3, corner4)) {
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().addAndRender(player,
					        PopuraPlugin.getInstance().getPopura().getPilarRenderer().getMapMaterial(materialIndex), corner1, corner2, corner3, corner4);
					locs.add(corner1);
					locs.add(corner2);
					locs.add(corner3);
					locs.add(corner4);
					materialIndex++;
				}
			}

			if (locs.isEmpty()) {
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_PILLAR_NONE");
			} else {
				// Four corners are added per rendered claim, so dividing by 4 gives the claim
				// count, for example 12 positions give 3 claims.
				int claims = (int) (locs.size() / 4.0);
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_PILLAR_SHOW", String.valueOf(claims));
			}
		}
	}

	/**
	 * Returns false as soon as one position is farther than 125 blocks, comparing squared
	 * distances against 125 * 125 = 15625. For example, dx 100 and dz 80 give 10000 + 6400 =
	 * 16400, which is not near.
	 */
	public boolean isNearBy(Position2D location, Position2D... position) {
		for (Position2D usedPosition : position) {
			if (dist(location, usedPosition) > 125 * 125) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Squared horizontal distance on X and Z only, so the square root is never taken; the world
	 * names are not compared.
	 */
	private double dist(Position2D location, Position2D target) {
		return (location.getX() - target.getX()) * (location.getX() - target.getX()) + (location.getZ() - target.getZ()) * (location.getZ() - target.getZ());
	}
}

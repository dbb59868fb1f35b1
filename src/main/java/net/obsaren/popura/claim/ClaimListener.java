/*
 * Lets faction officers mark and buy a rectangular land claim with a tagged wooden hoe, and tells
 * moving players when they cross between claims and the wild. Left click sets the first corner, or
 * for a faction that already has a region picks one of its corners to grow from. Right click sets
 * the second point and previews block count and cost. A further left click or the confirm
 * subcommand passes the pair to confirmClaim, which checks size, overlap and funds before charging
 * the faction and storing the region. The per-player selection map is shared by the click handler
 * and the confirm command, and pillar markers are redrawn at each step.
 */
package net.obsaren.popura.claim;

import java.util.WeakHashMap;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.common.utils.ItemStackUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.faction.ClaimCommand;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.FactionType;
import net.obsaren.popura.faction.bean.ClaimedRegion;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class ClaimListener implements Listener {
	/**
	 * Holds at most one selection per player; keys are weakly held, so an entry goes away once the
	 * Player object is no longer referenced elsewhere. A selection with only a begin is still
	 * being made, and one with an end is ready for confirmClaim.
	 */
	private WeakHashMap<Player, ClaimSelection> currentSelection = new WeakHashMap<Player, ClaimSelection>();

     /**
      * Registers a confirm subcommand that shares the selection map with click; the pillars are
      * cleared on every confirm attempt, but an unfinished selection stays in the map so a later
      * right click can still complete it.
      */
     public ClaimListener() {
         ClaimCommand.INSTANCE.addSubCommand(new Command("confirm") {
             @Override
             public void proccess(Player player, String[] args) {
                 if (currentSelection.containsKey(player)) {
                     ClaimSelection pair = currentSelection.get(player);
                     PopuraPlugin.getInstance().getPopura().getPilarRenderer().unRender(player);
                     if (pair.getEnd() != null) {
                         // Removing the entry before confirmClaim means a refused claim must be
                         // selected again from scratch.
                         currentSelection.remove(player);
                         confirmClaim(player, pair);
                     } else {
                        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_NOT_FINISHED");
                     }
                 } else {
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_NOT_STARTED");
                 }
             }
         });
     }

     @EventHandler
	public void onInventoryClick(InventoryClickEvent event) {

	}
    
	/**
	 * Compares the claim under the old and new block column and sends a leave and an enter message
	 * only when they differ; a player without faction data still gets messages, while one who
	 * switched them off is skipped.
	 */
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		Location from = event.getFrom();
		Location to = event.getTo();

		// Vertical moves and moves within one column return here, which keeps the region lookups
		// off moves that stay in the same column.
		if (from.getBlockX() == to.getBlockX() && from.getBlockZ() == to.getBlockZ()) {
			return; // No movement in terms of block position
		}

		FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(event.getPlayer());
		if (factionPlayer != null && !factionPlayer.isShowRegionMessage()) {
		    return;
        }
		Position2D from2d = new Position2D(from.getWorld().getName(), from.getBlockX(), from.getBlockZ());
		Position2D to2d = new Position2D(to.getWorld().getName(), to.getBlockX(), to.getBlockZ());

		ClaimedRegion fromRegion = null;
		ClaimedRegion toRegion = null;

		// The player's own faction region is tried first; if both points lie inside it nothing
		// changed and the scan over all regions is skipped.
		if (factionPlayer != null && factionPlayer.getFaction() != null && factionPlayer.getFaction().getClaimedRegion() != null) {
			if (factionPlayer.getFaction().getClaimedRegion().isInside(from2d)) {
				fromRegion = factionPlayer.getFaction().getClaimedRegion();
			}
			if (factionPlayer.getFaction().getClaimedRegion().isInside(to2d)) {
				toRegion = factionPlayer.getFaction().getClaimedRegion();
			}

			if (fromRegion != null && toRegion != null && fromRegion == toRegion) {
				return;
			}
		}

		// Fills whichever side is still unknown; the first region containing a point wins, and the
		// loop stops as soon as both sides are found. If no region contains the new column,
		// toRegion stays null, so LEAVE_CLAIM naming the old region is followed by ENTER_WILD.
		for (ClaimedRegion region : PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegions()) {
			if (fromRegion == null && region.isInside(from2d)) {
				fromRegion = region;

			}
			if (toRegion == null && region.isInside(to2d)) {
				toRegion = region;
			}

			if (fromRegion != null && toRegion != null) {
				break;
			}
		}

		// Both messages go out on every crossing, so walking from one claim straight into another
		// sends LEAVE_CLAIM and then ENTER_CLAIM.
		if (fromRegion != toRegion) {
			if (fromRegion == null) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(event.getPlayer(), "LEAVE_WILD");
			} else {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(event.getPlayer(), "LEAVE_CLAIM", fromRegion);
			}

			if (toRegion == null) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(event.getPlayer(), "ENTER_WILD");
			} else {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(event.getPlayer(), "ENTER_CLAIM", toRegion);
			}
		}
	}

	/**
	 * Applies a finished selection. With an existing region it grows the bounding box to include
	 * only the end point, so the begin corner is not used for the bounds. Otherwise it creates a
	 * region from begin to end. A player who left his faction since the selection began is refused.
	 */
	public void confirmClaim(Player player, ClaimSelection pair) {
		FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
		if (factionPlayer == null || factionPlayer.getFaction() == null) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_IN");
			return;
		}
		if (factionPlayer.getFaction().getClaimedRegion() != null) {
			ClaimedRegion region = factionPlayer.getFaction().getClaimedRegion();


			// Example: a region spanning 0..9 on both axes with the end at (14, 3) becomes 0..14
			// by 0..9.
			int newMinX = Math.min(region.getMinX(), pair.getEnd().getX());
			int newMaxX = Math.max(region.getMaxX(), pair.getEnd().getX());
			int newMinZ = Math.min(region.getMinZ(), pair.getEnd().getZ());
			int newMaxZ = Math.max(region.getMaxZ(), pair.getEnd().getZ());

			// Sizes are block counts, so a region from 0 to 9 on both axes measures 10 * 10 = 100,
			// and a one-block-wide strip is not zero. The int products feed the cost; the long
			// copies below are used for the limits.
			int currentXSize = Math.abs(region.getMaxX() - region.getMinX()) + 1;
			int currentZSize = Math.abs(region.getMaxZ() - region.getMinZ()) + 1;
			int currentSize = currentXSize * currentZSize;

			int newXSize = Math.abs(newMaxX - newMinX) + 1;
			int newZSize = Math.abs(newMaxZ - newMinZ) + 1;
			int newSize = newXSize * newZSize;

			long currentArea = (long) currentXSize * currentZSize;
			long newArea = (long) newXSize * newZSize;

			// The box only ever grows, so an equal area means the end point already lies inside
			// the current region.
			if (newArea <= currentArea) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_EXTEND_NO_SHRINK");
				return;
			}

			// The 10000-block cap applies to the whole grown box, so 100 by 100 passes and 101 by
			// 100 is refused; system factions skip it.
			if (newArea > 10000 && !factionPlayer.getFaction().getFactionType().isSystem()) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_TOO_LARGE");
				return;
			}

			// The world comes from the begin point, which for a growth selection is the clicked
			// corner of the existing region.
			ClaimedRegion claimed = new ClaimedRegion(factionPlayer.getFaction(), pair.getBegin().getWorld(), newMinX, newMinZ, newMaxX, newMaxZ);
			if (!factionPlayer.getFaction().getFactionType().isSystem()) {
				int buffer = 2;

				// Scans every column of the new box widened by 2 on each side. Tiles owned by the
				// same faction are allowed, so growing over its own claim passes.
				for (int x = claimed.getMinX() - buffer; x <= claimed.getMaxX() + buffer; x++) {
					for (int z = claimed.getMinZ() - buffer; z <= claimed.getMaxZ() + buffer; z++) {
						// A 10 by 10 box is checked over 14 by 14 = 196 columns, one region lookup
						// each; the first foreign region found stops the claim.
						ClaimedRegion regionHere = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(new Position2D(claimed.getWorld(), x, z));
						if (regionHere != null && regionHere.getOwner() != factionPlayer.getFaction()) {
                            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_NO_OVERLAP", regionHere);
							return;
						}
					}
				}
			}

			// Only the extra blocks are charged: growing from 100 to 150 blocks costs
			// getClaimCostForBlock(150) minus getClaimCostForBlock(100).
			int differenceInCost = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimCostForBlock(newSize)
					- PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimCostForBlock(currentSize);

			// System factions skip this check, but the deduction below still runs for them.
			if (factionPlayer.getFaction().getMoney() < differenceInCost && !factionPlayer.getFaction().getFactionType().isSystem()) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_INSUFFICENT_FUND", differenceInCost, factionPlayer.getFaction());
				return;
			}

			factionPlayer.getFaction().setMoney(factionPlayer.getFaction().getMoney() - differenceInCost);
			// resizeClaim is used here rather than claim because the faction already holds a
			// region.
			PopuraPlugin.getInstance().getPopura().getFactionDataManager().resizeClaim(factionPlayer.getFaction(), claimed);
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_SUCCESS");
		} else {
			// Without an existing region the two selected points are opposite corners; widths are
			// counted inclusively, so clicks at x 3 and x 7 give a width of 5.
			ClaimedRegion claimed = new ClaimedRegion(factionPlayer.getFaction(), pair.getBegin().getWorld(),
					pair.getBegin().getX(), pair.getBegin().getZ(), pair.getEnd().getX(), pair.getEnd().getZ());

			int xsize = Math.abs(pair.getBegin().getX() - pair.getEnd().getX()) + 1;
			int zsize = Math.abs(pair.getBegin().getZ() - pair.getEnd().getZ()) + 1;

			// The long product keeps the limit check from wrapping for very wide selections; the
			// cap is the same 10000 blocks as in the growth path.
			if ((long) xsize * zsize > 10000 && !factionPlayer.getFaction().getFactionType().isSystem()) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_TOO_LARGE");
				return;
			}

			// Same two-block margin scan as for growth, run before any money is taken.
			if (!factionPlayer.getFaction().getFactionType().isSystem()) {
				int buffer = 2;

				for (int x = claimed.getMinX() - buffer; x <= claimed.getMaxX() + buffer; x++) {
					for (int z = claimed.getMinZ() - buffer; z <= claimed.getMaxZ() + buffer; z++) {
						ClaimedRegion regionHere = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(new Position2D(claimed.getWorld(), x, z));
						if (regionHere != null && regionHere.getOwner() != factionPlayer.getFaction()) {
                            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_NO_OVERLAP", regionHere);
							return;
						}
					}
				}
			}

			// The full cost of every block is charged, unlike the growth path, which charges only
			// the difference.
			int totalBlocks = xsize * zsize;
			int funds = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimCostForBlock(totalBlocks);

			if (factionPlayer.getFaction().getMoney() < funds && !factionPlayer.getFaction().getFactionType().isSystem()) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_INSUFFICENT_FUND", funds, factionPlayer.getFaction());
				return;
			}

			factionPlayer.getFaction().setMoney(factionPlayer.getFaction().getMoney() - funds);
			// As in the growth path, the money is taken before the region is stored.
			PopuraPlugin.getInstance().getPopura().getFactionDataManager().claim(factionPlayer.getFaction(), claimed);

            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_SUCCESS");
		}
	}

	/**
	 * Left click checks faction, role and world, then confirms a finished selection, starts a
	 * growth selection from a corner of the existing region, or starts a new selection. Right
	 * click records the end point and previews size and cost without charging anything.
	 */
	public void click(Player player, Action action, Block block) {
		FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
		if (action == Action.LEFT_CLICK_BLOCK) {
			if (factionPlayer == null || factionPlayer.getFaction() == null) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_IN");
				return;
			}
			// Only MEMBER is refused, so every other role may claim.
			if (factionPlayer.getRole() == FactionRole.MEMBER) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_AT_LEAST_OFFICER");
				return;
			}

			// Outside the overworld only NORMAL factions are refused; other faction types may
			// claim there.
			if (player.getWorld().getEnvironment() != World.Environment.NORMAL && factionPlayer.getFaction().getFactionType() == FactionType.NORMAL) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_ONLY_OVERWORLD");
				return;
			}

			Position2D begin2d = new Position2D(block.getWorld().getName(), block.getX(), block.getZ());
			ClaimedRegion at = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(begin2d);

			// A start point inside another faction's claim is refused unless the faction is a
			// system one; points inside the faction's own claim are allowed.
			if (!factionPlayer.getFaction().getFactionType().isSystem() && at != null && at.getOwner() != factionPlayer.getFaction()) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_NO_OVERLAP", at);
				return;
			}


			// A finished selection takes priority over the click position: any left click that
			// passes the checks above confirms it.
			if (factionPlayer.getFaction().getClaimedRegion() != null) {
				if (currentSelection.containsKey(player)) {
					ClaimSelection pair = currentSelection.get(player);
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().unRender(player);
					if (pair.getEnd() != null) {
						currentSelection.remove(player);
						confirmClaim(player, pair);
						return;
					}
				}

				ClaimedRegion region = factionPlayer.getFaction().getClaimedRegion();

				// The start point must be one of the region's four corners; with a region of 0..9
				// on both axes, (0, 9) is accepted and (0, 5) gets CLAIM_EXTEND_CLICK_CORNER.
				if ((block.getX() == region.getMinX() || block.getX() == region.getMaxX())
						&& (block.getZ() == region.getMinZ() || block.getZ() == region.getMaxZ())) {
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_EXTEND_START");
					ClaimSelection pair = new ClaimSelection();
					pair.setBegin(begin2d);

					// Diamond ore pillars mark the current corners so the player sees the box
					// being grown.
					Position2D point1 = new Position2D(region.getWorld(), region.getMaxX(), region.getMaxZ());
					Position2D point2 = new Position2D(region.getWorld(), region.getMaxX(), region.getMinZ());
					Position2D point3 = new Position2D(region.getWorld(), region.getMinX(), region.getMaxZ());
					Position2D point4 = new Position2D(region.getWorld(), region.getMinX(), region.getMinZ());

					// Old pillars are cleared first so that only the four corners remain shown.
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().unRender(player);

					PopuraPlugin.getInstance().getPopura().getPilarRenderer().addAndRender(player, Material.DIAMOND_ORE, point1);
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().addAndRender(player, Material.DIAMOND_ORE, point2);
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().addAndRender(player, Material.DIAMOND_ORE, point3);
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().addAndRender(player, Material.DIAMOND_ORE, point4);
					currentSelection.put(player, pair);
				} else {

                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_EXTEND_CLICK_CORNER");
				}
			} else {
				// Same confirm-on-left-click rule as the growth branch; otherwise any unfinished
				// selection is replaced by a new one starting here.
				if (currentSelection.containsKey(player)) {
					ClaimSelection pair = currentSelection.get(player);
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().unRender(player);
					if (pair.getEnd() != null) {
						currentSelection.remove(player);
						confirmClaim(player, pair);
						return;
					}
				}
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_START");
				ClaimSelection pair = new ClaimSelection();
				pair.setBegin(begin2d);
				PopuraPlugin.getInstance().getPopura().getPilarRenderer().unRender(player);
				// Emerald pillars mark a new claim, while diamond ore marks a growth selection.
				PopuraPlugin.getInstance().getPopura().getPilarRenderer().addAndRender(player, Material.EMERALD_BLOCK, begin2d);
				currentSelection.put(player, pair);
			}
		} else if (action == Action.RIGHT_CLICK_BLOCK) {
			Position2D end2d = new Position2D(block.getWorld().getName(), block.getX(), block.getZ());
			ClaimedRegion at = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(end2d);
			// Right click without a started selection only reports the error, and a player who
			// left his faction since the selection began is refused.
			if (currentSelection.containsKey(player)) {
				if (factionPlayer == null || factionPlayer.getFaction() == null) {
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_IN");
					return;
				}
				if (!factionPlayer.getFaction().getFactionType().isSystem() && at != null && at.getOwner() != factionPlayer.getFaction()) {
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_NO_OVERLAP", at);
					return;
				}

				// The growth preview repeats the size calculation in confirmClaim, so the numbers
				// shown match the charge if the faction and region are unchanged when confirming.
				if (factionPlayer.getFaction().getClaimedRegion() != null) {
					ClaimSelection pair = currentSelection.get(player);
					pair.setEnd(end2d);
					ClaimedRegion region = factionPlayer.getFaction().getClaimedRegion();
					int currentXSize = Math.abs(region.getMaxX() - region.getMinX()) + 1;
					int currentZSize = Math.abs(region.getMaxZ() - region.getMinZ()) + 1;
					int currentSize = currentXSize * currentZSize;

					int newMinX = Math.min(region.getMinX(), block.getX());
					int newMaxX = Math.max(region.getMaxX(), block.getX());
					int newMinZ = Math.min(region.getMinZ(), block.getZ());
					int newMaxZ = Math.max(region.getMaxZ(), block.getZ());
					int newXSize = Math.abs(newMaxX - newMinX) + 1;
					int newZSize = Math.abs(newMaxZ - newMinZ) + 1;
					int newSize = newXSize * newZSize;
					// The end has already been stored above, so a confirm after this refusal
					// reaches confirmClaim and is refused there for the same reason.
					if (newSize <= currentSize) {
                        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_EXTEND_NO_SHRINK");
						return;
					}

					int differenceInCost = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimCostForBlock(newSize)
							- PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimCostForBlock(currentSize);
                    // The arguments are the cost difference, current size and new size, sent as
                    // strings.
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_EXTEND_SET_SECOND", String.valueOf(differenceInCost), String.valueOf(currentSize), String.valueOf(newSize));

					// The pillars now show the chosen end and the clicked start corner.
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().unRender(player);
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().addAndRender(player, Material.DIAMOND_ORE, end2d);
					if (pair.getBegin() != null) {
						PopuraPlugin.getInstance().getPopura().getPilarRenderer().addAndRender(player, Material.DIAMOND_ORE, pair.getBegin());
					}
				} else if (currentSelection.containsKey(player)) {
					ClaimSelection pair = currentSelection.get(player);
					pair.setEnd(end2d);

					int xsize = Math.abs(pair.getBegin().getX() - pair.getEnd().getX()) + 1;
					int zsize = Math.abs(pair.getBegin().getZ() - pair.getEnd().getZ()) + 1;

					// Block counts again: clicks at x 0..10 and z 0..5 give 11 * 6 = 66 blocks.
					int totalBlocks = xsize * zsize;
					int cost = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimCostForBlock(totalBlocks);
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_SET_SECOND", String.valueOf(totalBlocks), String.valueOf(cost));
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().unRender(player);
					PopuraPlugin.getInstance().getPopura().getPilarRenderer().addAndRender(player, Material.EMERALD_BLOCK, end2d);
					if (pair.getBegin() != null) {
						PopuraPlugin.getInstance().getPopura().getPilarRenderer().addAndRender(player, Material.EMERALD_BLOCK, pair.getBegin());
					}
				}
			} else {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_NOT_STARTED");
			}
		} 
	}

	/**
	 * Only a wooden hoe whose title equals ClaimCommand.TAG acts as the claim tool; air clicks
	 * also reach click, where neither action branch matches, so their null clicked block is never
	 * used.
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		if (event.hasItem() && event.getItem().getType() == Material.WOOD_HOE) {
			if (ItemStackUtils.getTitle(event.getItem()).equals(ClaimCommand.TAG)) {
				click(event.getPlayer(), event.getAction(), event.getClickedBlock());
			}
		}
	}
}

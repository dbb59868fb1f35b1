/*
 * Teleports a player out of where they stand after a countdown. The command works only in the
 * overworld and allows one countdown per player. A repeating task counts down and cancels if the
 * player goes offline, loses health, or changes block. When the count reaches zero it searches
 * outward along the axes from the start for a spot with no claim, or a system claim that is not
 * SAFEZONE, and teleports the player two blocks above the highest block there.
 */
package net.obsaren.popura.command.faction;

import com.google.common.collect.Sets;

import java.util.Set;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.claim.Position2D;
import net.obsaren.popura.faction.FactionType;
import net.obsaren.popura.faction.bean.ClaimedRegion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class StuckCommand extends Command {
	/**
	 * Players with a running countdown; entries are removed when the task finishes or cancels.
	 */
	private Set<Player> stucking = Sets.newHashSet();

	public StuckCommand() {
		super("stuck");
	}

	@Override
	public void proccess(final Player player, final String[] args) {
		final Location location = player.getLocation();
		// Worlds whose environment is not NORMAL, such as the nether, are refused.
		if (location.getWorld().getEnvironment() != World.Environment.NORMAL) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_ONLY_OVERWORLD");
			return;
		}

		final Position2D position2D =
		        new Position2D(location.getWorld().getName(), location.getBlockX(), location.getBlockZ());
		ClaimedRegion claimedRegion =
		        PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(position2D);
		if (claimedRegion != null && claimedRegion.getOwner().getFactionType().isSystem()) {
		}

		// A second request while a countdown runs is rejected rather than starting another task.
		if (this.stucking.contains(player)) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_STUCK_ALREADY");
			return;
		}

		if (player.getHealth() < player.getMaxHealth()) {
		}

		this.stucking.add(player);
		SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_STUCK_BEGIN");

		new BukkitRunnable() {
			// Counts down once per run; the task first runs after 20 ticks and then every 20
			// ticks, so 180 runs take about three minutes.
			int ticks = 180;

			public void run() {
				// Progress is sent when the count is a multiple of 10, starting at 180, then 170
				// and so on.
				if (this.ticks > 0) {
					if (this.ticks % 10 == 0) {
						SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_STUCK_DOING",
						        this.ticks);
					}

					this.ticks--;
				}

				Location now = player.getLocation();

				// Health is compared as ints, so any drop of a whole point below max cancels.
				// Position is compared by block X, Y and Z against the location saved when the
				// command ran.
				if (player.isOnline() && ((int) player.getHealth()) >= ((int) player.getMaxHealth())
				        && now.getBlockX() == location.getBlockX() && now.getBlockY() == location.getBlockY()
				        && location.getBlockZ() == now.getBlockZ()) {
					// The count reaches zero on the 180th run, and the teleport happens in that
					// same run after the decrement.
					if (this.ticks <= 0) {
						Position2D processing = position2D;
						Position2D next = null;
						// type picks the direction of the next probe, and added is the distance.
						// Each probe is offset from the start point, and after the -z probe the
						// distance grows by 25, giving 10, 35, 60 and so on.
						int type = 0;
						int added = 10;

						// probe +x, -x, +z, -z around the start, widening the distance each round
						while (next == null) {
							Position2D temp = new Position2D(processing.getWorld(), processing.getX(), processing.getZ());

							if (type == 0) {
								temp.setX(temp.getX() + added);
								type = 1;
							} else if (type == 1) {
								temp.setX(temp.getX() - added);
								type = 2;
							} else if (type == 2) {
								temp.setZ(temp.getZ() + added);
								type = 3;
							} else if (type == 3) {
								temp.setZ(temp.getZ() - added);
								type = 0;
								added += 25;
							}

							ClaimedRegion region =
							        PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(temp);
							// A probe is accepted when it is unclaimed, or claimed by a system
							// faction other than SAFEZONE; the loop only ends when such a spot is
							// found.
							if (region == null || (region.getOwner().getFactionType().isSystem()
							        && region.getOwner().getFactionType() != FactionType.SAFEZONE)) {
								next = temp;
								break;
							}
						}

						SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_STUCK_FINISH");
						World world = Bukkit.getWorld(next.getWorld());
						// Y is the highest block at the target X and Z plus 2, so the player lands
						// above the surface.
						player.teleport(new Location(world, next.getX(),
						        world.getHighestBlockYAt(next.getX(), next.getZ()) + 2, next.getZ()));

						StuckCommand.this.stucking.remove(player);
						cancel();
						return;
					}
				} else {
					// Any failed condition, including going offline, cancels the task and frees
					// the player to try again.
					SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_STUCK_CANCEL");
					cancel();
					StuckCommand.this.stucking.remove(player);
					return;
				}
			}
		}.runTaskTimer(PopuraPlugin.getInstance(), 20L, 20L);
	}
}

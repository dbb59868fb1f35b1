package net.obsaren.popura.combattag;

import java.util.ArrayList;
import java.util.List;

import net.obsaren.popura.claim.Position2D;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionType;
import net.obsaren.popura.faction.bean.ClaimedRegion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Shows a combat-tagged player a glass wall along the border of any SAFEZONE claim near him, and
 * cancels his moves into one. The wall goes once the tag ends.
 */
public class GlitchPreventListener implements Listener {

    /**
     * Border columns up to this many blocks from the player, along X and Z, get glass.
     */
    private static final int RADIUS = 5;

    private CombatTagManager combatTagManager;

    /**
     * A tag runs out without an event, so a task also refreshes every online player once a
     * second.
     */
    public GlitchPreventListener(CombatTagManager combatTagManager) {
        this.combatTagManager = combatTagManager;
        // Each instance starts its own timer: 20 ticks of delay, then every 20 ticks.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    refresh(player, player.getLocation());
                }
            }
        }.runTaskTimer(combatTagManager.getPlugin(), 20, 20);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // Head turns and moves inside one block are ignored; only a changed block coordinate is
        // checked.
        if (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) {
            return;
        }
        Player player = event.getPlayer();
        // Only entering is stopped: a tagged player already inside a safe zone may move within it
        // or leave.
        if (combatTagManager.isCombatTagActive(player) && isSafeZone(to) && !isSafeZone(from)) {
            event.setCancelled(true);
            // The client may have drawn its own blocks while walking into the wall.
            combatTagManager.resend(player);
            return;
        }
        refresh(player, to);
    }

    private boolean isSafeZone(Location location) {
        ClaimedRegion region = getFactionDataManager().getClaimedRegionAt(
                new Position2D(location.getWorld().getName(), location.getBlockX(), location.getBlockZ()));
        // Unclaimed land gives null and counts as not safe.
        return region != null && region.getOwner().getFactionType() == FactionType.SAFEZONE;
    }

    /**
     * The wall is the air blocks of the safe zones' edge columns near the player, from one block
     * below his feet to three above; glass is only sent when that set changed.
     */
    private void refresh(Player player, Location location) {
        // Tag over: the glass is cleared only if some is being shown.
        if (!combatTagManager.isCombatTagActive(player)) {
            if (combatTagManager.isRunning(player)) {
                combatTagManager.removeGlass(player);
            }
            return;
        }
        List<Location> wall = new ArrayList<>();
        for (ClaimedRegion region : getFactionDataManager().getClaimedRegions()) {
            if (region.getOwner().getFactionType() != FactionType.SAFEZONE
                    || !region.getWorld().equals(location.getWorld().getName())) {
                continue;
            }
            // The scan is clamped to the player's square and the region's bounds: at block X 100
            // with RADIUS 5, x runs 95 to 105 at most.
            int maxX = Math.min(region.getMaxX(), location.getBlockX() + RADIUS);
            int maxZ = Math.min(region.getMaxZ(), location.getBlockZ() + RADIUS);
            for (int x = Math.max(region.getMinX(), location.getBlockX() - RADIUS); x <= maxX; x++) {
                for (int z = Math.max(region.getMinZ(), location.getBlockZ() - RADIUS); z <= maxZ; z++) {
                    // Interior columns are skipped; only columns on the region's min or max X or Z
                    // get glass.
                    if (x != region.getMinX() && x != region.getMaxX() && z != region.getMinZ() && z != region.getMaxZ()) {
                        continue;
                    }
                    // Five layers: feet at y 64 gives y 63 to 67.
                    for (int y = location.getBlockY() - 1; y <= location.getBlockY() + 3; y++) {
                        Location block = new Location(location.getWorld(), x, y, z);
                        // Only air becomes glass; solid blocks are left showing.
                        if (block.getBlock().getType() == Material.AIR) {
                            wall.add(block);
                        }
                    }
                }
            }
        }
        if (wall.isEmpty()) {
            if (combatTagManager.isRunning(player)) {
                combatTagManager.removeGlass(player);
            }
        } else if (!wall.equals(combatTagManager.getBlocks(player))) {
            combatTagManager.update(player, wall);
        }
    }

    private FactionDataManager getFactionDataManager() {
        return combatTagManager.getPlugin().getPopura().getFactionDataManager();
    }
}

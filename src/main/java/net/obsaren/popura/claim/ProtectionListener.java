/*
 * Enforces faction claim protection by cancelling or undoing world events in protected areas. Each
 * check maps a location to its world and block x/z column through Position2D and asks the faction
 * data manager for the ClaimedRegion there. Most handlers ignore unclaimed columns and claims
 * whose owner is raidable, and deny anyone outside the owning faction, with a localized message.
 * Piston, dispenser and liquid-flow handlers instead compare the regions at the source and the
 * target and cancel when they differ. The end-of-the-world flag switches off several of these
 * checks, and the throttled set limits how often onPlayerInteract sends denial messages.
 */
package net.obsaren.popura.claim;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.utils.ItemStackUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionType;
import net.obsaren.popura.faction.bean.ClaimedRegion;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_7_R4.block.CraftBlockState;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleCreateEvent;
import org.bukkit.material.Dispenser;
import org.bukkit.material.MaterialData;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The only field is the throttle set; claim lookups are not cached, so every check reads the
 * current claim map from the plugin singleton.
 */
public class ProtectionListener implements Listener {

    /**
     * Boats are refused on any right-click. Minecarts are refused only when clicking a block whose
     * column is unclaimed, or claimed by a non-raidable SYSTEM faction.
     */
    @EventHandler
    public void onBoatPlace(final PlayerInteractEvent event) {
        // During end of the world, boats and minecarts are not restricted here.
        if (PopuraPlugin.getInstance().getPopura().isEotw()) {
            return;
        }
        if (event.getAction() == Action.RIGHT_CLICK_AIR
                || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // This branch does not return, but a boat item cannot match the minecart test below,
            // so the two branches never both fire.
            if (event.hasItem() && event.getItem().getType() == Material.BOAT) {
                SyuuCommon
                        .getInstance()
                        .getTranslation()
                        .sendLocalizedText(event.getPlayer(),
                                "BOATS_TEMPORARY_DISABLED");
                event.setCancelled(true);
            }
            // Matching on the enum name suffix catches every material whose name ends in MINECART,
            // so all cart variants are handled by one test.
            if (event.hasItem()
                    && event.getItem().getType().name().endsWith("MINECART")) {

                // Right-clicking air has no clicked block, so a minecart used that way passes this
                // handler untouched.
                if (event.hasBlock()) {
                    Position2D position2D = new Position2D(event
                            .getClickedBlock().getLocation().getWorld()
                            .getName(), event.getClickedBlock().getLocation()
                            .getBlockX(), event.getClickedBlock().getLocation()
                            .getBlockZ());

                    ClaimedRegion claimedRegion = PopuraPlugin.getInstance()
                            .getPopura().getFactionDataManager()
                            .getClaimedRegionAt(position2D);

                    // Worked cases: an owner that is raidable allows the cart, and any owner type
                    // other than SYSTEM allows it on the next test. A SYSTEM claim that is not
                    // raidable, or no claim at all, falls through to the denial.
                    if (claimedRegion != null
                            && claimedRegion.getOwner().isRaidable()) {
                        return;
                    }
                    if (claimedRegion != null
                            && claimedRegion.getOwner().getFactionType() != FactionType.SYSTEM) {
                        return;

                    }

                    // This text is sent as a literal string rather than through the translation
                    // lookup the other denials use.
                    event.getPlayer()
                            .sendMessage(
                                    "Minecarts are temporary disabled in wilderness / マインカートは一時的にwilderness"
                                            + "" +
                                            "では、無効化されています。");
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Vehicles that appear in unclaimed or SYSTEM-owned columns are removed after creation,
     * whatever spawned them, rather than the event being cancelled.
     */
    @EventHandler
    public void onVehicleCreate(final VehicleCreateEvent event) {
        if (PopuraPlugin.getInstance().getPopura().isEotw()) {
            return;
        }
        Position2D position2D = new Position2D(event.getVehicle()
                .getLocation().getWorld().getName(), event.getVehicle()
                .getLocation().getBlockX(), event.getVehicle().getLocation()
                .getBlockZ());
        ClaimedRegion claimedRegion = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getClaimedRegionAt(position2D);
        // Raidability is not consulted here. A SYSTEM-owned column removes the vehicle whether or
        // not its owner is raidable.
        if (claimedRegion == null
                || claimedRegion.getOwner().getFactionType() == FactionType.SYSTEM) {
            event.getVehicle().remove();
        }

    }

    /**
     * Filling a bucket is checked at the column of the clicked block. Outsiders are refused in
     * non-raidable claims, and there is no build-allowed bypass as there is for breaking and
     * placing.
     */
    @EventHandler
    public void onPlayerBucketFill(final PlayerBucketFillEvent event) {
        final Location location = event.getBlockClicked().getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        final ClaimedRegion claimedRegion = PopuraPlugin.getInstance()
                .getPopura().getFactionDataManager()
                .getClaimedRegionAt(position2D);
        if (claimedRegion == null || claimedRegion.getOwner().isRaidable()) {
            return;
        }
        FactionPlayer player = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getPlayer(event.getPlayer());
        // Membership is an equals test between the claim owner and the player's faction. Faction
        // members pass silently, and everyone else gets the message and a cancel.
        if (!claimedRegion.getOwner().equals(player.getFaction())) {
            SyuuCommon
                    .getInstance()
                    .getTranslation()
                    .sendLocalizedText(event.getPlayer(),
                            "ACTION_DENIED_CLAIMED", claimedRegion);
            event.setCancelled(true);
        }

    }

    @EventHandler
    public void onPlayerBucketEmpty(final PlayerBucketEmptyEvent event) {
        // getRelative moves one block toward the clicked face. Clicking the east face of a block
        // at x=10 checks x=11, while clicking the top or bottom keeps the same column.
        final Location location = event.getBlockClicked().getRelative(event.getBlockFace()).getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        final ClaimedRegion claimedRegion = PopuraPlugin.getInstance()
                .getPopura().getFactionDataManager()
                .getClaimedRegionAt(position2D);
        // Emptying a bucket follows the same rule as filling. The column checked is the one where
        // the liquid ends up, on the clicked face of the block.
        if (claimedRegion == null || claimedRegion.getOwner().isRaidable()) {
            return;
        }
        FactionPlayer player = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getPlayer(event.getPlayer());
        if (!claimedRegion.getOwner().equals(player.getFaction())) {
            SyuuCommon
                    .getInstance()
                    .getTranslation()
                    .sendLocalizedText(event.getPlayer(),
                            "ACTION_DENIED_CLAIMED", claimedRegion);
            event.setCancelled(true);
        }
    }

    /**
     * Explosions are stripped of their blocks and cancelled wherever they happen.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Explosions never destroy blocks.
        boolean cancel = true;
        if (!cancel) {
            for (Block block : event.blockList()) {

                Location location = block.getLocation();
                Position2D position2D = new Position2D(location.getWorld()
                        .getName(), location.getBlockX(), location.getBlockZ());
                ClaimedRegion claimedRegion = PopuraPlugin.getInstance()
                        .getPopura().getFactionDataManager()
                        .getClaimedRegionAt(position2D);
                if (claimedRegion != null && !claimedRegion.getOwner()
                        .isRaidable()) {
                    cancel = true;
                    break;
                }
            }

        }
        // Clearing blockList empties the set of blocks the explosion would break, and cancelling
        // stops the event as a whole.
        if (cancel) {
            event.blockList().clear();
            event.setCancelled(true);
        }
    }

    /**
     * Guards hanging entities such as paintings and item frames against entity damage in protected
     * claims. It runs at MONITOR priority, after all lower priorities have run.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Hanging)) {
            return;
        }
        Location location = event.getEntity().getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        ClaimedRegion claimedRegion = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getClaimedRegionAt(position2D);
        if (claimedRegion == null || claimedRegion.getOwner().isRaidable()) {
            return;
        }
        // Only a damager that is itself a Player is checked for membership. Any other damager, for
        // example a projectile or a mob, is refused with no message.
        Player remover = null;
        if (event.getDamager() instanceof Player) {
            remover = (Player) event.getDamager();
        }
        if (remover != null) {
            FactionPlayer player = PopuraPlugin.getInstance().getPopura()
                    .getFactionDataManager().getPlayer(remover);
            if (!claimedRegion.getOwner().equals(player.getFaction())) {
                SyuuCommon
                        .getInstance()
                        .getTranslation()
                        .sendLocalizedText(remover,
                                "ACTION_DENIED_CLAIMED", claimedRegion);
                event.setCancelled(true);
            }
        } else {
            // With no player to notify, the damage is cancelled silently.
            event.setCancelled(true);
        }
    }

    /**
     * Same rule as the damage handler, for the event that actually removes a hanging entity. A
     * remover that is not a player is refused outright, and a player is refused unless a member of
     * the owning faction.
     */
    @EventHandler
    public void onHangingBreakByEntity(HangingBreakByEntityEvent event) {
        Location location = event.getEntity().getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        ClaimedRegion claimedRegion = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getClaimedRegionAt(position2D);
        if (claimedRegion == null || claimedRegion.getOwner().isRaidable()) {
            return;
        }
        Player remover = null;
        if (event.getRemover() instanceof Player) {
            remover = (Player) event.getRemover();
        }
        if (remover != null) {
            FactionPlayer player = PopuraPlugin.getInstance().getPopura()
                    .getFactionDataManager().getPlayer(remover);
            if (!claimedRegion.getOwner().equals(player.getFaction())) {
                SyuuCommon
                        .getInstance()
                        .getTranslation()
                        .sendLocalizedText(remover,
                                "ACTION_DENIED_CLAIMED", claimedRegion);
                event.setCancelled(true);
            }
        } else {
            event.setCancelled(true);
        }
    }

    public void onExplosionPrime(ExplosionPrimeEvent event) {
        Location location = event.getEntity().getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        ClaimedRegion claimedRegion = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getClaimedRegionAt(position2D);
        if (claimedRegion != null && claimedRegion.getOwner().isRaidable()) {
            return;
        }

    }

    /**
     * Fire cannot destroy blocks in non-raidable claims. Unclaimed land and raidable claims burn
     * normally.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBurn(BlockBurnEvent event) {
        Location location = event.getBlock().getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        ClaimedRegion claimedRegion = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getClaimedRegionAt(position2D);
        if (claimedRegion == null || claimedRegion.getOwner().isRaidable()) {
            return;
        }
        event.setCancelled(true);

    }

    /**
     * The column checked is that of the block the hanging entity is being attached to. Outsiders
     * of a non-raidable claim are refused with a message.
     */
    @EventHandler(ignoreCancelled = true)
    public void onHangingPlace(HangingPlaceEvent event) {
        Location location = event.getBlock().getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        ClaimedRegion claimedRegion = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getClaimedRegionAt(position2D);
        if (claimedRegion == null || claimedRegion.getOwner().isRaidable()) {
            return;
        }

        FactionPlayer player = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getPlayer(event.getPlayer());
        if (!claimedRegion.getOwner().equals(player.getFaction())) {
            SyuuCommon
                    .getInstance()
                    .getTranslation()
                    .sendLocalizedText(event.getPlayer(),
                            "ACTION_DENIED_CLAIMED", claimedRegion);
            event.setCancelled(true);
        }
    }

    /**
     * Falling blocks such as sand and gravel are always allowed to land, and withers are always
     * refused. Other entities are refused in non-raidable claims, judged by the entity's own
     * column rather than the changed block's.
     */
    @EventHandler
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        if (event.getEntity().getType() == EntityType.FALLING_BLOCK) {
            return;
        }
        if (event.getEntity().getType() == EntityType.WITHER) {
            event.setCancelled(true);
            return;
        }
        Location location = event.getEntity().getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        ClaimedRegion claimedRegion = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getClaimedRegionAt(position2D);
        if (claimedRegion == null || claimedRegion.getOwner().isRaidable()) {
            return;
        }

        event.setCancelled(true);
    }

    // Players who were recently sent a denial message; each entry is cleared after 30 ticks.
    private Set<UUID> throttled = Sets.newHashSet();

    @EventHandler(ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {

        // Only block clicks and PHYSICAL actions, such as stepping on pressure plates, are
        // checked. Clicks in the air pass.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK
                && event.getAction() != Action.LEFT_CLICK_BLOCK
                && event.getAction() != Action.PHYSICAL) {
            return;
        }
        Location location = event.getClickedBlock().getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        ClaimedRegion claimedRegion = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getClaimedRegionAt(position2D);
        if (claimedRegion == null || claimedRegion.getOwner().isRaidable()) {
            return;
        }
        // Chests in SYSTEM claims whose name contains "koth" in any case can be opened by anyone.
        // For example, "KOTH_Castle" lowercases to "koth_castle" and matches.
        if (claimedRegion.getOwner().getFactionType() == FactionType.SYSTEM
                && event.getAction() == Action.RIGHT_CLICK_BLOCK
                && event.getClickedBlock().getType() == Material.CHEST
                && claimedRegion.getOwner().getName().toLowerCase()
                .contains("koth")) {
            return;
        }

        Player player = event.getPlayer();

        FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getPlayer(player);
        // Build-allowed players bypass every interaction check, but only in NORMAL claims.
        // Membership is not tested for this bypass, and in SYSTEM or WARZONE claims the flag has
        // no effect.
        if (factionPlayer != null && factionPlayer.isBuildAllowed() && claimedRegion.getOwner().getFactionType() ==
                FactionType.NORMAL) {
            return;
        }

        // A player with no FactionPlayer record is treated as an outsider. Members of the owning
        // faction skip all the logic below.
        if (factionPlayer == null
                || !claimedRegion.getOwner().equals(
                factionPlayer.getFaction())) {

            // Physical triggers are cancelled only in NORMAL claims, so plates in SYSTEM and
            // WARZONE claims still work. No message is sent for them.
            if (event.getAction() == Action.PHYSICAL) {
                if (claimedRegion.getOwner().getFactionType() == FactionType.NORMAL) {
                    event.setCancelled(true);
                }
                return;
            }

            Block block = event.getClickedBlock();
            Material type = block.getType();
            // Crafting tables stay usable for outsiders.
            if (type == Material.WORKBENCH) {
                return;
            }
            // Levers, and blocks whose names end in GATE, BUTTON or DOOR, are blocked from use
            // without a message, because the method returns before the throttled messaging.
            if (type == Material.LEVER
                    || type.name().endsWith("GATE")
                    || type.name().endsWith("BUTTON")
                    || type.name().endsWith("DOOR")
                    ) {
                event.setUseInteractedBlock(Event.Result.DENY);
                return;

            }

            // Blocks with their own state (containers and the like) are never usable here.
            if (block.getState().getClass() != CraftBlockState.class) {
                // Comparing exact classes means any CraftBlockState subclass, which the server
                // uses for blocks carrying extra state, is denied. Again no message is sent.
                event.setUseInteractedBlock(Event.Result.DENY);
                return;
            }

            // With food, a bow, a potion or armor in hand, the click passes untouched. Eating,
            // drawing, drinking or equipping still works while aiming at a protected block.
            if (event.hasItem()) {
                if (event.getItem().getType().isEdible()
                        || event.getItem().getType() == Material.BOW
                        || event.getItem().getType() == Material.POTION
                        || ItemStackUtils.isArmor(event.getItem().getType())) {
                    return;
                }
            }
            // Only use of the clicked block is denied. Use of the held item keeps its default
            // result.
            event.setUseInteractedBlock(Event.Result.DENY);

            // The first denial adds the player and schedules removal 30 ticks later, about 1.5
            // seconds at 20 ticks per second. Further clicks in that window are still denied, but
            // silently.
            if (!throttled.contains(event.getPlayer().getUniqueId())) {
                throttled.add(event.getPlayer().getUniqueId());
                // The task captures the event to read the player's UUID when it runs. The entry is
                // removed even if the player has logged out meanwhile.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        throttled.remove(
                                event.getPlayer().getUniqueId());

                    }

                }.runTaskLater(PopuraPlugin.getInstance(), 30);
                // WARZONE claims use their own message key.
                if (claimedRegion.getOwner().getFactionType() == FactionType.WARZONE) {
                    SyuuCommon
                            .getInstance()
                            .getTranslation()
                            .sendLocalizedText(event.getPlayer(),
                                    "ACTION_DENIED_CLAIMED_WARZONE", claimedRegion);
                } else {
                    SyuuCommon
                            .getInstance()
                            .getTranslation()
                            .sendLocalizedText(event.getPlayer(),
                                    "ACTION_DENIED_CLAIMED", claimedRegion);

                }

            }
        }
    }

    /**
     * Breaking is refused for outsiders of non-raidable claims, checked at the broken block's
     * column. Build-allowed players pass in NORMAL claims only, and a missing FactionPlayer counts
     * as an outsider.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerBlockBreak(BlockBreakEvent event) {
        Location location = event.getBlock().getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        ClaimedRegion claimedRegion = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getClaimedRegionAt(position2D);
        if (claimedRegion == null || claimedRegion.getOwner().isRaidable()) {
            return;
        }
        FactionPlayer player = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getPlayer(event.getPlayer());

        if (player != null && player.isBuildAllowed() && claimedRegion.getOwner().getFactionType() == FactionType.NORMAL) {
            return;
        }
        if (player == null
                || !claimedRegion.getOwner().equals(player.getFaction())) {
            if (claimedRegion.getOwner().getFactionType() == FactionType.WARZONE) {
                SyuuCommon
                        .getInstance()
                        .getTranslation()
                        .sendLocalizedText(event.getPlayer(),
                                "ACTION_DENIED_CLAIMED_WARZONE", claimedRegion);
            } else {
                SyuuCommon
                        .getInstance()
                        .getTranslation()
                        .sendLocalizedText(event.getPlayer(),
                                "ACTION_DENIED_CLAIMED", claimedRegion);
            }
            event.setCancelled(true);
        }
    }

    /**
     * Placing follows the same rule as breaking, judged at the column of the block being placed.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerBlockPlace(BlockPlaceEvent event) {
        Location location = event.getBlock().getLocation();
        Position2D position2D = new Position2D(location.getWorld().getName(),
                location.getBlockX(), location.getBlockZ());
        ClaimedRegion claimedRegion = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getClaimedRegionAt(position2D);
        if (claimedRegion == null || claimedRegion.getOwner().isRaidable()) {
            return;
        }
        FactionPlayer player = PopuraPlugin.getInstance().getPopura()
                .getFactionDataManager().getPlayer(event.getPlayer());

        if (player != null && player.isBuildAllowed() && claimedRegion.getOwner().getFactionType() == FactionType.NORMAL) {
            return;
        }

        if (player == null
                || !claimedRegion.getOwner().equals(player.getFaction())) {
            if (claimedRegion.getOwner().getFactionType() == FactionType.WARZONE) {
                SyuuCommon
                        .getInstance()
                        .getTranslation()
                        .sendLocalizedText(event.getPlayer(),
                                "ACTION_DENIED_CLAIMED_WARZONE", claimedRegion);
            } else {
                SyuuCommon
                        .getInstance()
                        .getTranslation()
                        .sendLocalizedText(event.getPlayer(),
                                "ACTION_DENIED_CLAIMED", claimedRegion);
            }
            event.setCancelled(true);
        }
    }

    /**
     * Collects the regions of the piston column, the column in front, and each pushed block's
     * current and destination columns. The push is allowed only if all of them are unclaimed, or
     * all fall in exactly one claimed region.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockPistonExtend(BlockPistonExtendEvent event) {

        if (PopuraPlugin.getInstance().getPopura().isEotw()) {
            return;
        }

        boolean hasNull = false;
        // Here to is the piston's own block and from is the block directly in front of it.
        Location to = event.getBlock().getLocation();
        ClaimedRegion toRegion = PopuraPlugin.getInstance().getPopura().getFactionDataManager().
                getClaimedRegionAt(new Position2D(to.getWorld().getName(), to.getBlockX(), to.getBlockZ()));

        BlockFace face = event.getDirection();
        Location from = event.getBlock().getRelative(face).getLocation();
        ClaimedRegion fromRegion = PopuraPlugin.getInstance().getPopura().getFactionDataManager().
                getClaimedRegionAt(new Position2D(from.getWorld().getName(), from.getBlockX(), from.getBlockZ()));
        // The set merges regions by ClaimedRegion's own equality, so the size counts distinct
        // regions.
        Set<ClaimedRegion> regions = Sets.newHashSet();
        if (toRegion == null) {
            hasNull = true;
        } else {
            regions.add(toRegion);
        }
        if (fromRegion == null) {
            hasNull = true;
        } else {
            regions.add(fromRegion);

        }
        for (Block pushed : event.getBlocks()) {
            // Each pushed block counts where it is and where it ends up.
            for (Block block : new Block[] {pushed, pushed.getRelative(face)}) {
                ClaimedRegion theRegion = PopuraPlugin.getInstance().getPopura().getFactionDataManager().
                        getClaimedRegionAt(new Position2D(block.getWorld().getName(), block.getX(), block.getZ()));
                if (theRegion == null) {
                    hasNull = true;
                } else {
                    regions.add(theRegion);
                }
            }
        }
        // Worked cases: a piston in the wilderness pushing into claim A gives hasNull true and
        // size 1, so it is cancelled. A piston inside A pushing within A gives no null and size 1,
        // so it is allowed. A push from claim A into claim B gives size 2, so it is cancelled.
        if (hasNull) {
            if (regions.size() != 0) {
                event.setCancelled(true);
            }
        } else {
            if (regions.size() != 1) {
                event.setCancelled(true);
            }
        }

    }

    /**
     * A dispenser may act only when the block it faces lies in the same region as the dispenser
     * itself.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockDispense(BlockDispenseEvent event) {
        if (PopuraPlugin.getInstance().getPopura().isEotw()) {
            return;
        }
        MaterialData data = event.getBlock().getState().getData();
        // The block's material data is cast to Dispenser to read which way it faces.
        Dispenser dispenser = (Dispenser) data;

        BlockFace face = dispenser.getFacing();
        Location to = event.getBlock().getRelative(face).getLocation();
        Location from = event.getBlock().getLocation();

        ClaimedRegion toRegion = PopuraPlugin.getInstance().getPopura().getFactionDataManager().
                getClaimedRegionAt(new Position2D(to.getWorld().getName(), to.getBlockX(), to.getBlockZ()));

        ClaimedRegion fromRegion = PopuraPlugin.getInstance().getPopura().getFactionDataManager().
                getClaimedRegionAt(new Position2D(from.getWorld().getName(), from.getBlockX(), from.getBlockZ()));

        // This is a reference comparison. It passes when both lookups return the same object or
        // both return null, so dispensing from wilderness into wilderness is allowed.
        if (toRegion != fromRegion) {
            event.setCancelled(true);
        }


    }


    /**
     * Liquid may flow only between columns whose lookups return the same region object, or null
     * for both. This keeps water and lava from crossing a claim border either way.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockFromTo(BlockFromToEvent event) {
        if (PopuraPlugin.getInstance().getPopura().isEotw()) {
            return;
        }

        Location to = event.getToBlock().getLocation();
        Location from = event.getBlock().getLocation();

        ClaimedRegion toRegion = PopuraPlugin.getInstance().getPopura().getFactionDataManager().
                getClaimedRegionAt(new Position2D(to.getWorld().getName(), to.getBlockX(), to.getBlockZ()));

        ClaimedRegion fromRegion = PopuraPlugin.getInstance().getPopura().getFactionDataManager().
                getClaimedRegionAt(new Position2D(from.getWorld().getName(), from.getBlockX(), from.getBlockZ()));

        if (toRegion != fromRegion) {
            event.setCancelled(true);
        }


    }


    /**
     * A sticky piston's pull is allowed only when the retract location and the piston lie in the
     * same region by reference, or both are unclaimed.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockPistonRetract(BlockPistonRetractEvent event) {
        if (PopuraPlugin.getInstance().getPopura().isEotw()) {
            return;
        }
        Location to = event.getBlock().getLocation();
        // getRetractLocation is the spot the piston would pull a block from, so a pull across a
        // claim border is refused.
        Location from = event.getRetractLocation();

        ClaimedRegion toRegion = PopuraPlugin.getInstance().getPopura().getFactionDataManager().
                getClaimedRegionAt(new Position2D(to.getWorld().getName(), to.getBlockX(), to.getBlockZ()));

        ClaimedRegion fromRegion = PopuraPlugin.getInstance().getPopura().getFactionDataManager().
                getClaimedRegionAt(new Position2D(from.getWorld().getName(), from.getBlockX(), from.getBlockZ()));

        if (toRegion != fromRegion) {
            event.setCancelled(true);
        }

    }

}

/*
 * Bukkit event listener that keeps per-player faction statistics and enforces faction rules. On
 * join and quit it hands the player to the faction data manager, doing logout processing
 * asynchronously, and announces the member to their faction. A quit also puts the UUID into a
 * concurrent set that pre-login checks, which blocks reconnection until a task scheduled 200 ticks
 * later removes it. Placing iron or gold ore tags the block with metadata that the break handler
 * reads, so those counters rise only for ores no player placed. Deaths update death, kill and
 * faction DTR figures, and damage between members of one faction or of an allied one is cancelled.
 */
package net.obsaren.popura.listener;

import com.google.common.collect.Sets;

import java.text.DecimalFormat;
import java.util.Set;
import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class FactionListener implements Listener {

    /**
     * Two-decimal pattern used for DTR messages; for example 1.5 is rendered as "1.50" and 0.123
     * as "0.12".
     */
    public final static DecimalFormat formatter = new DecimalFormat("0.00");

    /**
     * UUIDs of players who quit within the last 200 ticks. Quit handling writes it on the main
     * thread, and the asynchronous pre-login thread reads it, which is why the constructor builds
     * a concurrent set.
     */
    private Set<UUID> loginPrevent;

    public FactionListener() {
        loginPrevent = Sets.newConcurrentHashSet();
    }

    // Mark player-placed ores so breaking them again does not count as mined
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlock();
        // Only iron and gold are tagged. The break handler reads the tag for exactly these two,
        // while the other ores are filtered by the silk-touch check instead.
        if (block.getType() == Material.IRON_ORE) block.setMetadata("PlacedBlock", tag);
        if (block.getType() == Material.GOLD_ORE) block.setMetadata("PlacedBlock", tag);
    }

    @EventHandler
    public void onBlockIgnite(BlockIgniteEvent event) {
        // Only fire spreading from burning blocks is stopped; other ignite causes, such as flint
        // and steel or lava, pass through unchanged.
        if (event.getCause() == BlockIgniteEvent.IgniteCause.SPREAD)
            event.setCancelled(true);
    }

    @EventHandler
    public void onPlayerLogin(PlayerJoinEvent event) {
        // With more than 10 players online the join broadcast is suppressed; at 10 or fewer the
        // default message stays.
        if (Bukkit.getOnlinePlayers().size() > 10) {
            event.setJoinMessage(null);
        }

        // Registers the joining player with the data manager, which onPlayerJoin below also
        // queries to announce the member to the faction.
        PopuraPlugin.getInstance().getPopura().getFactionDataManager().onLogin(event.getPlayer());
    }

    @EventHandler
    public void onPlayerLogin(AsyncPlayerPreLoginEvent event) {
        // Pre-login runs off the main thread, so this set, a concurrent one, is read while the
        // main-thread quit and removal tasks change it.
        if (loginPrevent.contains(event.getUniqueId())) {
            // The message states 10 seconds, which matches the 200-tick removal task scheduled on
            // quit at 20 ticks per second.
            event.setKickMessage("You can not relog too quickly! Please wait 10 seconds before logging back in");
            event.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_WHITELIST);
        }
    }

    @EventHandler
    public void onPlayerQuit(final PlayerQuitEvent event) {
        if (Bukkit.getOnlinePlayers().size() > 10) {
            event.setQuitMessage(null);
        }

        // Logout processing runs on a scheduler worker thread so it does not hold up the quit
        // event; it uses the player object captured from the event.
        new BukkitRunnable() {
            @Override
            public void run() {
                PopuraPlugin.getInstance().getPopura().getFactionDataManager().onLogout(event.getPlayer());
            }
        }.runTaskAsynchronously(PopuraPlugin.getInstance());
        // The UUID is added synchronously, before the removal task is scheduled, so any pre-login
        // attempt between now and 200 ticks later is refused.
        UUID uuid = event.getPlayer().getUniqueId();
        loginPrevent.add(uuid);

        // Allow the player to log in again after 200 ticks
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // remove drops the single entry, so the loop body runs at most once.
                    // On an exception the run is retried by calling itself.
                    while (loginPrevent.contains(uuid)) {
                        loginPrevent.remove(uuid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    run();
                }
            }
        }.runTaskLater(PopuraPlugin.getInstance(), 200L);

    }

    /**
     * Runs at HIGHEST and skips cancelled breaks, so only breaks that other listeners let through
     * raise the counters. Each ore type is tested separately, and a block matches at most one
     * branch.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerBreakBlock(BlockBreakEvent event) {
        if (event.getBlock().getType() == Material.DIAMOND_ORE) {
            Player player = event.getPlayer();
            ItemStack hand = player.getItemInHand();
            // A silk-touch break drops the ore block itself, so it is not counted. The hand must
            // also be non-null for the break to count.
            if (hand != null && !hand.containsEnchantment(Enchantment.SILK_TOUCH)) {
                FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
                factionPlayer.setDiamondMined(factionPlayer.getDiamondMined() + 1);
            }
        }

        if (event.getBlock().getType() == Material.LAPIS_ORE) {
            Player player = event.getPlayer();
            ItemStack hand = player.getItemInHand();
            if (hand != null && !hand.containsEnchantment(Enchantment.SILK_TOUCH)) {
                FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
                factionPlayer.setLapisMined(factionPlayer.getLapisMined() + 1);
            }
        }

        // Both redstone ore states, lit and unlit, count toward the same redstone counter.
        if (event.getBlock().getType() == Material.REDSTONE_ORE || event.getBlock().getType() == Material.GLOWING_REDSTONE_ORE) {
            Player player = event.getPlayer();
            ItemStack hand = player.getItemInHand();
            if (hand != null && !hand.containsEnchantment(Enchantment.SILK_TOUCH)) {
                FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
                factionPlayer.setRedstoneMined(factionPlayer.getRedstoneMined() + 1);
            }
        }

        if (event.getBlock().getType() == Material.EMERALD_ORE) {
            Player player = event.getPlayer();
            ItemStack hand = player.getItemInHand();
            if (hand != null && !hand.containsEnchantment(Enchantment.SILK_TOUCH)) {
                FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
                factionPlayer.setEmeraldMined(factionPlayer.getEmeraldMined() + 1);
            }
        }

        if (event.getBlock().getType() == Material.COAL_ORE) {
            Player player = event.getPlayer();
            ItemStack hand = player.getItemInHand();
            if (hand != null && !hand.containsEnchantment(Enchantment.SILK_TOUCH)) {
                FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
                factionPlayer.setCoalMined(factionPlayer.getCoalMined() + 1);
            }
        }

        if (event.getBlock().getType() == Material.IRON_ORE) {
            Player player = event.getPlayer();
            // Iron and gold skip the silk-touch check. Instead they ignore blocks carrying the
            // PlacedBlock tag set in onBlockPlace.
            if (!event.getBlock().hasMetadata("PlacedBlock")) {
                FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
                factionPlayer.setIronMined(factionPlayer.getIronMined() + 1);
            }
        }

        if (event.getBlock().getType() == Material.GOLD_ORE) {
            Player player = event.getPlayer();
            if (!event.getBlock().hasMetadata("PlacedBlock")) {
                FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
                factionPlayer.setGoldMined(factionPlayer.getGoldMined() + 1);
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        FactionPlayer factionPlayer = factionDataManager.getPlayer(event.getEntity());
        // Every death raises the victim's death count, whether or not they belong to a faction.
        factionPlayer.setDeath(factionPlayer.getDeath() + 1);

        if (factionPlayer.getFaction() != null) {
            Faction faction = factionPlayer.getFaction();

            // Freezes the faction's DTR using the configured freeze value before the loss is
            // applied.
            faction.freezeDTR(PopuraPlugin.getInstance().getPopura().getPopuraConfig().getDtrFreeze());

            double dtr = faction.getDtr();
            // The size of the loss depends on the world the player died in, as the config returns
            // it for that world.
            faction.setDtr(dtr - PopuraPlugin.getInstance().getPopura().getPopuraConfig().getDTRLoss(event.getEntity().getWorld()));
            faction.sendLocalizedText("FACTION_MEMBER_DEATH", factionPlayer);
            faction.sendLocalizedText("FACTION_DTR_CHANGE", formatter.format(dtr), faction);
            // The changed faction is queued on the save thread rather than written here.
            PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);
        }

        Player killer = event.getEntity().getKiller();
        if (killer != null) {
            PlayerInventory playerInventory = event.getEntity().getInventory();
            // A victim wearing no armour at all earns the killer nothing but a message. Wearing
            // any single piece, for example just a helmet, credits the killer with a kill.
            if (playerInventory.getHelmet() == null && playerInventory.getChestplate() == null &&
                    playerInventory.getLeggings() == null && playerInventory.getBoots() == null) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(killer, "FACTION_NOOB_KILL_NOREWARD");
            } else {
                FactionPlayer killerplayer = factionDataManager.getPlayer(killer);
                killerplayer.setKill(killerplayer.getKill() + 1);
            }
        }
    }


    /**
     * Tells the faction that the member went offline.
     */
    @EventHandler
    public void onMemberQuit(PlayerQuitEvent event) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        FactionPlayer factionPlayer = factionDataManager.getPlayer(event.getPlayer());
        // Players unknown to the data manager, or without a faction, are skipped. This handler
        // receives the same quit event as onPlayerQuit.
        if (factionPlayer != null && factionPlayer.getFaction() != null) {
            Faction faction = factionPlayer.getFaction();
            faction.sendLocalizedText("FACTION_MEMBER_OFFLINE", factionPlayer);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        FactionPlayer factionPlayer = factionDataManager.getPlayer(event.getPlayer());
        if (factionPlayer != null && factionPlayer.getFaction() != null) {
            Faction faction = factionPlayer.getFaction();
            faction.sendLocalizedText("FACTION_MEMBER_ONLINE", factionPlayer);
        }
    }

    /**
     * Cancels damage between players when both share a faction or the victim's faction lists the
     * attacker's faction as an ally. This includes arrows and other projectiles shot by players.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        Player damagee = getPlayer(event.getEntity());
        Player damager = getPlayer(event.getDamager());
        if (damagee == null || damager == null) return;
        // Self-damage, such as a player hit by their own arrow, is left alone.
        if (damagee == damager) return;

        FactionPlayer damagerFactionPlayer = factionDataManager.getPlayer(damager);
        // If either side lacks a faction, ordinary PvP applies and the event is not touched.
        if (damagerFactionPlayer == null || damagerFactionPlayer.getFaction() == null) return;

        FactionPlayer damageeFactionPlayer = factionDataManager.getPlayer(damagee);
        if (damageeFactionPlayer == null || damageeFactionPlayer.getFaction() == null) return;

        if (damageeFactionPlayer.getFaction().equals(damagerFactionPlayer.getFaction())) {
            event.setCancelled(true);
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(damager, "TARGET_SAME_FACTION");
        } else if (damageeFactionPlayer.getFaction().getAllies().contains(damagerFactionPlayer.getFaction())) {
            event.setCancelled(true);
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(damager, "TARGET_ALLY_FACTION");
        }
    }


    // Resolves the player behind an entity, following projectiles to their shooter
    private Player getPlayer(Entity entity) {
        if (entity instanceof Player) {
            return (Player) entity;
        } else if (entity instanceof Projectile) {
            Projectile projectile = (Projectile) entity;
            // Non-player shooters, such as dispensers or skeletons, yield null, so damage from
            // them never reaches the faction checks.
            if (projectile.getShooter() instanceof Player && projectile.getShooter() != entity) {
                return (Player) projectile.getShooter();
            }
        }
        return null;
    }

    /**
     * Shared metadata value for PlacedBlock tags. It is created when the listener is constructed,
     * so the plugin instance must already exist by then.
     */
    private FixedMetadataValue tag = new FixedMetadataValue(PopuraPlugin.getInstance(), Boolean.TRUE);
}

package net.obsaren.popura.combattag;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.obsaren.common.utils.ItemStackUtils;
import net.obsaren.popura.combattag.event.CombatLoggerDeathEvent;
import net.obsaren.popura.util.ImprovedOfflinePlayer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Leaves a villager named after a combat-tagged player who quits, carrying his inventory and
 * armour for as long as his tag had left. Killing it drops those items and death-bans him; it goes
 * away when he comes back or the time runs out.
 */
public class CombatLoggerManager implements Listener {

    private CombatTagManager combatTagManager;

    /**
     * Keyed by the UUID of the player who logged out.
     */
    private Map<UUID, Villager> loggers = Maps.newHashMap();
    /**
     * Kept under the same keys as loggers; tear, remove and onEntityDeath always take both out
     * together.
     */
    private Map<UUID, List<ItemStack>> items = Maps.newHashMap();

    public CombatLoggerManager(CombatTagManager combatTagManager) {
        this.combatTagManager = combatTagManager;
    }

    public void init() {
        combatTagManager.getPlugin().getServer().getPluginManager().registerEvents(this, combatTagManager.getPlugin());
    }

    /**
     * Removes the villagers without dropping their items or touching any saved inventory.
     */
    public void tear() {
        for (Villager villager : loggers.values()) {
            villager.remove();
        }
        loggers.clear();
        items.clear();
    }

    /**
     * LOW, so it runs before CombatTagManager's own quit handler drops the tag.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // A player without an active tag leaves no logger.
        if (!combatTagManager.isCombatTagActive(player)) {
            return;
        }
        final UUID uuid = player.getUniqueId();
        // Spawned where the player stood when he quit.
        final Villager villager = (Villager) player.getWorld().spawnEntity(player.getLocation(), EntityType.VILLAGER);
        villager.setCustomName(player.getName());
        villager.setCustomNameVisible(true);

        // Copies, so the drops do not share item objects with the player's inventory.
        List<ItemStack> carried = Lists.newArrayList();
        for (ItemStack item : ItemStackUtils.deepCopy(player.getInventory().getContents())) {
            if (item != null && item.getType() != Material.AIR) {
                carried.add(item);
            }
        }
        for (ItemStack item : ItemStackUtils.deepCopy(player.getInventory().getArmorContents())) {
            if (item != null && item.getType() != Material.AIR) {
                carried.add(item);
            }
        }
        // Read while the tag is still on: 7,480 ms left gives 149 ticks, since the remainder of
        // the division is dropped.
        loggers.put(uuid, villager);
        items.put(uuid, carried);

        // 50 ms to a tick. Only this logger is removed, not a later one of the same player.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Compared by identity: after a rejoin and a second quit, the map holds a new
                // villager, which this task leaves in place.
                if (loggers.get(uuid) == villager) {
                    remove(uuid);
                }
            }
        }.runTaskLater(combatTagManager.getPlugin(), combatTagManager.getMillisecondLeft(player) / 50);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Coming back removes the logger without drops; remove does nothing when he left none.
        remove(event.getPlayer().getUniqueId());
    }

    /**
     * The items drop from the logger, so the player's saved inventory is emptied, or he would
     * find them again at his next login.
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        for (Map.Entry<UUID, Villager> entry : loggers.entrySet()) {
            if (entry.getValue().equals(event.getEntity())) {
                UUID uuid = entry.getKey();
                event.getDrops().addAll(items.remove(uuid));
                loggers.remove(uuid);

                // Throws when the player has no data file, after the logger and its items have
                // left both maps.
                ImprovedOfflinePlayer offlinePlayer = new ImprovedOfflinePlayer(uuid);
                PlayerInventory inventory = offlinePlayer.getInventory();
                inventory.clear();
                // Four null slots empty all four armour slots.
                inventory.setArmorContents(new ItemStack[4]);
                offlinePlayer.setInventory(inventory);
                offlinePlayer.savePlayerData();

                // Fired only after the emptied data has been written.
                Bukkit.getPluginManager().callEvent(new CombatLoggerDeathEvent(uuid));
                // Leaving the loop right after loggers.remove keeps the iteration from going on
                // over a changed map, which would throw ConcurrentModificationException.
                return;
            }
        }
    }

    /**
     * Does nothing when no logger is kept for the UUID.
     */
    private void remove(UUID uuid) {
        Villager villager = loggers.remove(uuid);
        items.remove(uuid);
        if (villager != null) {
            villager.remove();
        }
    }
}

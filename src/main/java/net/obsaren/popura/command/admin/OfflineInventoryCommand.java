package net.obsaren.popura.command.admin;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.UUID;

import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.common.utils.ItemStackUtils;
import net.obsaren.popura.util.ImprovedOfflinePlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Opens an offline player's inventory as an editable copy and writes the edits back to disk when
 * it closes.
 */
public class OfflineInventoryCommand extends Command implements Listener {

    private JavaPlugin plugin;
    /**
     * The copies this command opened, so that onClose saves no other inventory.
     */
    private Set<Inventory> opened = Sets.newHashSet();

    public OfflineInventoryCommand(JavaPlugin plugin) {
        super("offlineinv");

        CommandUtils.registerPermission("popura.admin.offlinelookup", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.offlinelookup"));

        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void proccess(Player player, String[] args) {
        // An online player's file would be overwritten by the live inventory, so only offline
        // players are allowed.
        if (Bukkit.getPlayer(args[0]) != null) {
            player.sendMessage("Can not lookup online inventory");

            return;
        }

        // Player data is read off the main thread to avoid stalling the server; the inventory is
        // made and opened back on the main thread.
        new BukkitRunnable() {

            public void run() {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[0]);
                UUID uuid = offlinePlayer.getUniqueId();
                ImprovedOfflinePlayer improvedOfflinePlayer = new ImprovedOfflinePlayer(uuid);

                ItemStack[] content = ItemStackUtils.deepCopy(improvedOfflinePlayer.getInventory().getContents());
                new BukkitRunnable() {

                    public void run() {
                        // The title is the UUID without dashes (32 hex chars), and onClose uses it
                        // to find the owner.
                        Inventory inventory = Bukkit.createInventory(null, content.length, uuid.toString().replace("-", ""));
                        inventory.setContents(content);
                        opened.add(inventory);
                        player.openInventory(inventory);
                    }
                }.runTask(plugin);
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Recognises the edited inventory as one this command opened, whose 32-character title is the
     * owner's UUID.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (opened.remove(event.getInventory()) && event.getInventory().getName().length() == 32) {
            final UUID uuid = UUID.fromString(insertDashUUID(ChatColor.stripColor(event.getInventory().getName())));
            // The owner came online meanwhile: his file would be overwritten by his live
            // inventory, or overwrite it, so the edits are not written.
            if (Bukkit.getPlayer(uuid) != null) {
                event.getPlayer().sendMessage("Can not save online inventory");
                return;
            }
            // Snapshot taken on the event thread before the async save runs.
            final ItemStack[] content = ItemStackUtils.deepCopy(event.getInventory().getContents());

            new BukkitRunnable() {

                public void run() {
                    ImprovedOfflinePlayer improvedOfflinePlayer = new ImprovedOfflinePlayer(uuid);
                    PlayerInventory inventory = improvedOfflinePlayer.getInventory();

                    inventory.setContents(content);

                    improvedOfflinePlayer.setInventory(inventory);
                    // Written back on the async thread, while the player is offline.
                    improvedOfflinePlayer.savePlayerData();
                }
            }.runTaskAsynchronously(plugin);
        }
    }

    /**
     * Restores 8-4-4-4-12 dashes, e.g. "0123456789abcdef0123456789abcdef" becomes
     * "01234567-89ab-cdef-0123-456789abcdef".
     */
    public static String insertDashUUID(String uuid) {
        StringBuffer sb = new StringBuffer(uuid);
        sb.insert(8, "-");
        // Offsets include dashes already inserted: 13 = 8 + 4 + 1.
        sb.insert(13, "-");
        sb.insert(18, "-");
        sb.insert(23, "-");

        return sb.toString();

    }
}

/*
 * Marks items as soul-bound by appending a gold "SoulBounded" lore line, then keeps such items
 * from leaving their holder: a dropped stack's entity is deleted, clicks that would move it in
 * most inventories are cancelled, and it is struck from death drops. Every check compares lore
 * entries for exact equality with TAG, so a lore line with extra text or colors does not count.
 * init must run first to register the handlers.
 */
package net.obsaren.popura.util;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.com.google.common.collect.Lists;
import net.obsaren.popura.Popura;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventoryCrafting;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SoulBoundUtils implements Listener
{
    /**
     * Changing this text means items tagged earlier no longer match any check.
     */
    static public String TAG = ChatColor.RESET + ChatColor.GOLD.toString() + "SoulBounded";
    
    public void init(Popura popura)
    {
        popura.getPlugin().getServer().getPluginManager().registerEvents(this, popura.getPlugin());
    }
    
    @EventHandler
    public void onPlayerDrop(PlayerDropItemEvent event)
    {
        ItemStack itemstack = event.getItemDrop().getItemStack();
        if (!itemstack.hasItemMeta()) return;
        ItemMeta meta = itemstack.getItemMeta();
        if (!meta.hasLore()) return;
        List<String> list = meta.getLore();
        if (list.contains(TAG))
        {
            // The drop event is not cancelled; only the spawned entity is removed, so the item is
            // gone rather than returned.
            event.getItemDrop().remove();
        }
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event)
    {
        // Inventories whose title starts with RESET + BLACK are left alone
        if (event.getInventory() != null && event.getInventory().getName() != null)
        {
            // Returning here skips both the clicked-item and cursor checks below.
            if (event.getInventory().getName().startsWith(ChatColor.RESET + ChatColor.BLACK.toString())) return;
        }
        ItemStack itemstack = event.getCurrentItem();
        if (itemstack != null && itemstack.hasItemMeta())
        {
            ItemMeta meta = itemstack.getItemMeta();
            if (meta.hasLore())
            {
                List<String> list = meta.getLore();
                if (list.contains(TAG))
                {
                    // Only an inventory whose class is exactly CraftInventoryCrafting is exempt; a
                    // subclass would still be cancelled.
                    if (event.getInventory() != null && event.getInventory().getClass() != CraftInventoryCrafting.class) event.setCancelled(true);
                }
            }
        }
        // The cursor is checked too, so placing a held tagged stack is blocked, not only picking
        // one up.
        itemstack = event.getCursor();
        if (itemstack != null && itemstack.hasItemMeta())
        {
            ItemMeta meta = itemstack.getItemMeta();
            if (meta.hasLore())
            {
                List<String> list = meta.getLore();
                if (list.contains(TAG))
                {
                    if (event.getInventory() != null && event.getInventory().getClass() != CraftInventoryCrafting.class) event.setCancelled(true);
                }
            }
        }
    }
    
    /**
     * LOWEST runs first, so later listeners see drops that already lack tagged items.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDeath(PlayerDeathEvent event)
    {
        Iterator<ItemStack> iterator = event.getDrops().iterator();
        while (iterator.hasNext())
        {
            ItemStack itemstack = iterator.next();
            if (!itemstack.hasItemMeta()) continue;
            ItemMeta meta = itemstack.getItemMeta();
            if (!meta.hasLore()) continue;
            List<String> list = meta.getLore();
            if (list.contains(TAG))
            {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                iterator.remove();
            }
        }
    }
    
    /**
     * Mutates and returns the same stack; calling it twice adds the tag twice.
     */
    public static ItemStack setSoulBounded(ItemStack itemstack)
    {
        ItemMeta metadata = itemstack.getItemMeta();
        List<String> oldLore = metadata.getLore();
        if (oldLore == null)
        {
            oldLore = Lists.newArrayList();
        }
        // The lore is copied before the tag is added.
        List<String> lore = Lists.newArrayList(oldLore);
        lore.add(TAG);
        metadata.setLore(lore);
        itemstack.setItemMeta(metadata);
        return itemstack;
    }
}

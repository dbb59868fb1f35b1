// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.inventory.InventoryClickEvent): a click in an open inventory.
// (Bukkit builds it from an InventoryView; the stand-in has none, so it takes the player, the open inventory,
// the slot, the item in it and the item on the cursor.)
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    private final Inventory inventory;
    private final ItemStack current;
    private final ItemStack cursor;
    private boolean cancel;

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    public InventoryClickEvent(Inventory inventory, ItemStack current, ItemStack cursor) {
        this.inventory = inventory;
        this.current = current;
        this.cursor = cursor;
    }

    /** The open (top) inventory. */
    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getCurrentItem() {
        return current;
    }

    public ItemStack getCursor() {
        return cursor;
    }
}

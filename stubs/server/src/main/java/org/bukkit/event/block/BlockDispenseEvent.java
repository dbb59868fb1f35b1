// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.block.BlockDispenseEvent): a dispenser firing an item.
// (The real constructor also takes the item's velocity, a Vector; no caller uses it, so it is left out.)
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockDispenseEvent extends BlockEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    private boolean cancel;

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * The dispensed item is ignored here; Bukkit stores it.
     */
    public BlockDispenseEvent(Block block, ItemStack dispensed) {
        super(block);
    }
}

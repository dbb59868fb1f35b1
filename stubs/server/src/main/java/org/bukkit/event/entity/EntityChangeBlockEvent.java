// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.entity.EntityChangeBlockEvent): an entity changing a block.
package org.bukkit.event.entity;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityChangeBlockEvent extends EntityEvent implements Cancellable {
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
     * Drops the block, material and data, which Bukkit keeps for getBlock, getTo and getData.
     */
    public EntityChangeBlockEvent(Entity what, Block block, Material to, byte data) {
        super(what);
    }
}

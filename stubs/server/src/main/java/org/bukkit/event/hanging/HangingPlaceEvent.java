// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.hanging.HangingPlaceEvent): a player hanging a frame or painting.
package org.bukkit.event.hanging;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class HangingPlaceEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    private final Hanging hanging;
    private final Player player;
    private final Block block;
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
     * The block face is dropped, though Bukkit keeps it for getBlockFace.
     */
    public HangingPlaceEvent(Hanging hanging, Player player, Block block, BlockFace blockFace) {
        this.hanging = hanging;
        this.player = player;
        this.block = block;
    }

    public Hanging getEntity() {
        return hanging;
    }

    public Player getPlayer() {
        return player;
    }

    /** The block the hanging is attached to. */
    public Block getBlock() {
        return block;
    }
}

// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.block.BlockPistonExtendEvent): a piston pushing blocks.
package org.bukkit.event.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockPistonExtendEvent extends BlockEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    private final int length;
    private final BlockFace direction;
    private boolean cancel;

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    public BlockPistonExtendEvent(Block block, int length, BlockFace direction) {
        super(block);
        this.length = length;
        this.direction = direction;
    }

    public BlockFace getDirection() {
        return direction;
    }

    /** The blocks that move: the length blocks in front of the piston. */
    public List<Block> getBlocks() {
        // Builds a new modifiable list on every call, while Bukkit caches one unmodifiable list,
        // so edits here change nothing shared.
        List<Block> blocks = new ArrayList<Block>();
        Block next = block;
        for (int i = 0; i < length; i++) {
            next = next.getRelative(direction);
            blocks.add(next);
        }
        return blocks;
    }
}

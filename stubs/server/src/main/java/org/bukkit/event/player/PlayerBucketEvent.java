// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.player.PlayerBucketEvent): what filling and emptying a bucket share.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {
    private final Block blockClicked;
    private final BlockFace blockFace;
    private boolean cancel;

    public PlayerBucketEvent(Player who, Block blockClicked, BlockFace blockFace) {
        super(who);
        this.blockClicked = blockClicked;
        this.blockFace = blockFace;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    public Block getBlockClicked() {
        return blockClicked;
    }

    public BlockFace getBlockFace() {
        return blockFace;
    }
}

// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.player.PlayerBucketFillEvent): a player filling a bucket.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class PlayerBucketFillEvent extends PlayerBucketEvent {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public PlayerBucketFillEvent(Player who, Block blockClicked, BlockFace blockFace, Material bucket,
            ItemStack itemInHand) {
        // The bucket and itemInHand arguments are dropped here, unlike Bukkit, which keeps them
        // for getBucket and getItemStack.
        super(who, blockClicked, blockFace);
    }
}

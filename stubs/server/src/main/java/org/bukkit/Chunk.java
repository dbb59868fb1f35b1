// Stand-in for the Bukkit 1.7.10 API (org.bukkit.Chunk): only the members the callers use.
package org.bukkit;

import org.bukkit.block.Block;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    /** x and z are 0-15 inside the chunk. */
    Block getBlock(int x, int y, int z);
}

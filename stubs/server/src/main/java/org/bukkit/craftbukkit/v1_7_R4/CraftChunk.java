// Stand-in for CraftBukkit v1_7_R4's CraftChunk: a 16x16 column area of a world.
package org.bukkit.craftbukkit.v1_7_R4;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;

public class CraftChunk implements Chunk {
    private final World world;
    private final int x;
    private final int z;

    public CraftChunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }
    public int getZ() { return z; }
    public World getWorld() { return world; }

    public Block getBlock(int bx, int y, int bz) {
        return world.getBlockAt((x << 4) + (bx & 15), y, (z << 4) + (bz & 15));
    }
}

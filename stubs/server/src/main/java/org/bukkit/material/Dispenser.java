// Stand-in for the Bukkit 1.7.10 API (org.bukkit.material.Dispenser): a dispenser's (or dropper's) facing.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Dispenser extends MaterialData {
    private static final BlockFace[] FACES = {BlockFace.DOWN, BlockFace.UP, BlockFace.NORTH, BlockFace.SOUTH,
            BlockFace.WEST, BlockFace.EAST};

    public Dispenser(Material type, byte data) {
        super(type, data);
    }

    /** Data 0-5: down, up, north, south, west, east. */
    public BlockFace getFacing() {
        int index = getData() & 7;
        return index < FACES.length ? FACES[index] : BlockFace.NORTH;
    }
}

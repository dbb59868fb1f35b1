// Stand-in for CraftBukkit v1_7_R4's CraftSign: a snapshot of a sign's four lines.
package org.bukkit.craftbukkit.v1_7_R4.block;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;

public class CraftSign extends CraftBlockState implements Sign {
    private final String[] lines;

    public CraftSign(Block block) {
        super(block);
        lines = ((CraftWorld) block.getWorld()).getSignLines(block.getX(), block.getY(), block.getZ()).clone();
    }

    public String getLine(int index) {
        return lines[index];
    }
}

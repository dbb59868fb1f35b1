// Stand-in for CraftBukkit v1_7_R4's CraftSign: a snapshot of a sign's four lines.
package org.bukkit.craftbukkit.v1_7_R4.block;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;

public class CraftSign extends CraftBlockState implements Sign {
    private final String[] lines;

    public CraftSign(Block block) {
        super(block);
        lines = this.block.getWorld().getSignLines(block.getX(), block.getY(), block.getZ()).clone();
    }

    public String[] getLines() { return lines; }
    public String getLine(int index) { return lines[index]; }
    public void setLine(int index, String line) { lines[index] = line; }

    @Override
    public boolean update(boolean force) {
        if (!super.update(force)) {
            return false;
        }
        System.arraycopy(lines, 0, block.getWorld().getSignLines(getX(), getY(), getZ()), 0, 4);
        return true;
    }
}

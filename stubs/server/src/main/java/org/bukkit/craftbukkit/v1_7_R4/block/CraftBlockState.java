// Stand-in for CraftBukkit v1_7_R4's CraftBlockState: a snapshot of a plain block's type and data.
package org.bukkit.craftbukkit.v1_7_R4.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.material.MaterialData;

public class CraftBlockState implements BlockState {
    protected final Block block;
    private final Material type;
    private final MaterialData data;

    public CraftBlockState(Block block) {
        this.block = block;
        this.type = block.getType();
        this.data = type.getNewData(block.getData());
    }

    public Block getBlock() { return block; }
    public Material getType() { return type; }
    public MaterialData getData() { return data; }
}

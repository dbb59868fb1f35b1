// Stand-in for CraftBukkit v1_7_R4's CraftBlockState: a snapshot of a plain block's type and data.
package org.bukkit.craftbukkit.v1_7_R4.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.material.MaterialData;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class CraftBlockState implements BlockState {
    protected final CraftBlock block;
    private Material type;
    private MaterialData data;

    public CraftBlockState(Block block) {
        this.block = (CraftBlock) block;
        this.type = block.getType();
        this.data = type.getNewData(block.getData());
    }

    public Block getBlock() { return block; }
    public World getWorld() { return block.getWorld(); }
    public int getX() { return block.getX(); }
    public int getY() { return block.getY(); }
    public int getZ() { return block.getZ(); }
    public Location getLocation() { return block.getLocation(); }
    public Material getType() { return type; }
    public MaterialData getData() { return data; }
    public void setData(MaterialData data) { this.data = data; }
    public byte getRawData() { return data.getData(); }

    public void setType(Material type) {
        this.type = type;
        this.data = type.getNewData((byte) 0);
    }

    public boolean update() {
        return update(false);
    }

    /** Writes the snapshot back; without force, only while the block still has the snapshot's type. */
    public boolean update(boolean force) {
        if (!force && block.getType() != type) {
            return false;
        }
        block.setTypeIdAndData(type.getId(), data.getData(), true);
        return true;
    }

    public void setMetadata(String key, MetadataValue value) { block.setMetadata(key, value); }
    public List<MetadataValue> getMetadata(String key) { return block.getMetadata(key); }
    public boolean hasMetadata(String key) { return block.hasMetadata(key); }
    public void removeMetadata(String key, Plugin plugin) { block.removeMetadata(key, plugin); }
}

// Stand-in for the Bukkit 1.7.10 API (org.bukkit.block.BlockState): a snapshot of one block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.material.MaterialData;
import org.bukkit.metadata.Metadatable;

public interface BlockState extends Metadatable {
    Block getBlock();
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Material getType();
    void setType(Material type);
    MaterialData getData();
    void setData(MaterialData data);
    byte getRawData();
    boolean update();
    boolean update(boolean force);
}

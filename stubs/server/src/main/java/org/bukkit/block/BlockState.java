// Stand-in for the Bukkit 1.7.10 API (org.bukkit.block.BlockState): a snapshot of one block.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public interface BlockState {
    Material getType();
    MaterialData getData();
}

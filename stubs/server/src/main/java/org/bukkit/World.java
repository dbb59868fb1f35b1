// Stand-in for the Bukkit 1.7.10 API (org.bukkit.World): only the members the callers use.
package org.bukkit;

import java.io.File;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Environment getEnvironment();
    /** The world's folder, e.g. <run folder>/world; player data is kept in its playerdata folder. */
    File getWorldFolder();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    int getHighestBlockYAt(int x, int z);
    Chunk getChunkAt(int x, int z);
    List<Entity> getEntities();
    Entity spawnEntity(Location location, EntityType type);
    Item dropItemNaturally(Location location, ItemStack item);
    LightningStrike strikeLightningEffect(Location location);
    void setStorm(boolean storm);
    void setThundering(boolean thundering);

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}

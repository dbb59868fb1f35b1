// Stand-in for CraftBukkit v1_7_R4's CraftWorld: a flat world kept sparsely (bedrock, dirt, a top layer, air above y=3).
package org.bukkit.craftbukkit.v1_7_R4;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.block.CraftBlock;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntities;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntities.CraftItem;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_7_R4.metadata.MetadataStore;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
    /** Players farther than this many chunks from a changed block are not told of the change. */
    private static final int VIEW_DISTANCE = 10;

    private final CraftServer server;
    private final String name;
    private final Environment environment;
    private final File folder;
    /** Blocks that differ from the flat layers: id << 4 | data. */
    private final Map<Long, Integer> blocks = new ConcurrentHashMap<Long, Integer>();
    private final Map<Long, String[]> signs = new ConcurrentHashMap<Long, String[]>();
    private final Map<Long, CraftInventory> containers = new ConcurrentHashMap<Long, CraftInventory>();
    private final Map<Long, MetadataStore> metadata = new ConcurrentHashMap<Long, MetadataStore>();
    private final List<CraftEntity> entities = new CopyOnWriteArrayList<CraftEntity>();

    public CraftWorld(CraftServer server, String name, Environment environment, File folder) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        this.folder = folder;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public File getWorldFolder() { return folder; }
    public Block getBlockAt(int x, int y, int z) { return new CraftBlock(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    /**
     * A new CraftChunk per call that loads and generates nothing; CraftBukkit's getChunkAt loads
     * or generates the chunk and returns that chunk's own Chunk object.
     */
    public Chunk getChunkAt(int x, int z) { return new CraftChunk(this, x, z); }
    /**
     * Fixed at 0.5, 4, 0.5; CraftBukkit returns the spawn point stored with the world.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 4, 0.5); }
    /**
     * Both weather setters do nothing here, so the weather never changes; in CraftBukkit they
     * start or stop rain and thunder and fire WeatherChangeEvent or ThunderChangeEvent.
     */
    public void setStorm(boolean value) { }
    public void setThundering(boolean value) { }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    private int layer(int y) {
        Material top = environment == Environment.NETHER ? Material.NETHERRACK
                : environment == Environment.THE_END ? Material.ENDER_STONE : Material.GRASS;
        Material under = environment == Environment.NORMAL ? Material.DIRT : top;
        return (y == 0 ? Material.BEDROCK : y < 3 ? under : y == 3 ? top : Material.AIR).getId() << 4;
    }

    private int raw(int x, int y, int z) {
        if (y < 0 || y > 255) {
            return 0;
        }
        Integer value = blocks.get(key(x, y, z));
        return value != null ? value : layer(y);
    }

    public int getTypeId(int x, int y, int z) { return raw(x, y, z) >> 4; }
    public int getData(int x, int y, int z) { return raw(x, y, z) & 15; }

    /** Sets a block and sends the change to each player of this world within view distance. */
    public void setBlock(int x, int y, int z, int id, int data) {
        setBlock(x, y, z, id, data, true);
    }

    public void setBlock(int x, int y, int z, int id, int data, boolean notify) {
        if (y < 0 || y > 255) {
            return;
        }
        long key = key(x, y, z);
        int value = id << 4 | data & 15;
        if (raw(x, y, z) >> 4 != id) {
            signs.remove(key);
            containers.remove(key);
        }
        if (value == layer(y)) {
            blocks.remove(key);
        } else {
            blocks.put(key, value);
        }
        if (notify) {
            Location location = new Location(this, x, y, z);
            for (Player player : getPlayers()) {
                Location at = player.getLocation();
                if (Math.abs((at.getBlockX() >> 4) - (x >> 4)) <= VIEW_DISTANCE
                        && Math.abs((at.getBlockZ() >> 4) - (z >> 4)) <= VIEW_DISTANCE) {
                    player.sendBlockChange(location, id, (byte) data);
                }
            }
        }
    }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = 255; y >= 0; y--) {
            if (getTypeId(x, y, z) != 0) {
                return y + 1;
            }
        }
        return 0;
    }

    /** The lines of the sign at a position (kept, and changed in place). */
    public String[] getSignLines(int x, int y, int z) {
        long key = key(x, y, z);
        String[] lines = signs.get(key);
        if (lines == null) {
            lines = new String[] {"", "", "", ""};
            signs.put(key, lines);
        }
        return lines;
    }

    /** The inventory of the container block at a position, made on first use. */
    public CraftInventory getContainer(int x, int y, int z, int size, String title) {
        long key = key(x, y, z);
        CraftInventory inventory = containers.get(key);
        if (inventory == null) {
            inventory = new CraftInventory(new ItemStack[size], title);
            containers.put(key, inventory);
        }
        return inventory;
    }

    public MetadataStore getBlockMetadata(int x, int y, int z) {
        long key = key(x, y, z);
        MetadataStore store = metadata.get(key);
        if (store == null) {
            store = new MetadataStore();
            metadata.put(key, store);
        }
        return store;
    }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<Player>();
        for (CraftPlayer player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                list.add(player);
            }
        }
        return list;
    }

    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<Entity>(entities);
        list.addAll(getPlayers());
        return list;
    }

    public void removeEntity(CraftEntity entity) {
        entities.remove(entity);
    }

    /** Adds an entity and prints "[#id] spawned TYPE at world x y z", firing EntitySpawnEvent first unless it is an item. */
    public <T extends CraftEntity> T addEntity(T entity) {
        if (!(entity instanceof Item)) {
            EntitySpawnEvent event = new EntitySpawnEvent(entity);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                entity.print("spawn of " + entity.getType() + " cancelled");
                return entity;
            }
        }
        entities.add(entity);
        server.registerEntity(entity);
        entity.print((entity instanceof Item ? "item " + ((Item) entity).getItemStack() : "spawned " + entity.getType())
                + " at " + CraftServer.format(entity.getLocation()));
        return entity;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return addEntity(CraftEntities.create(server, type, location));
    }

    /**
     * Drops the item exactly at the location; CraftBukkit first shifts it by a small random
     * offset.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        return addEntity(new CraftItem(server, location, item));
    }

    /**
     * The strike is only printed, never added to the world's entities, so getEntities does not
     * list it; CraftBukkit adds a lightning effect entity to the world.
     */
    public LightningStrike strikeLightningEffect(Location location) {
        CraftEntity strike = CraftEntities.create(server, EntityType.LIGHTNING, location);
        strike.print("lightning at " + CraftServer.format(location));
        return (LightningStrike) strike;
    }
}

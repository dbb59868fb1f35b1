// Stand-in for CraftBukkit v1_7_R4's CraftBlock: one position of a world; reads and writes go to the world.
package org.bukkit.craftbukkit.v1_7_R4.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.metadata.MetadataValue;

public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public CraftWorld getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public int getTypeId() { return world.getTypeId(x, y, z); }
    public Material getType() { return Material.getMaterial(getTypeId()); }
    public byte getData() { return (byte) world.getData(x, y, z); }
    public void setType(Material type) { world.setBlock(x, y, z, type.getId(), 0); }
    public boolean isEmpty() { return getTypeId() == 0; }

    public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
        // Ignores applyPhysics and always returns true; CraftBukkit applies physics when asked and
        // returns whether the block changed.
        world.setBlock(x, y, z, type, data);
        return true;
    }

    public boolean isLiquid() {
        int id = getTypeId();
        return id >= 8 && id <= 11;
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return new CraftBlock(world, x + modX, y + modY, z + modZ);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    /** Signs give a Sign; containers and other blocks with their own data give a subclass of CraftBlockState. */
    public BlockState getState() {
        switch (getType()) {
            case SIGN_POST: case WALL_SIGN:
                return new CraftSign(this);
            case CHEST: case TRAPPED_CHEST: case FURNACE: case BURNING_FURNACE: case DISPENSER: case DROPPER:
            case HOPPER: case BREWING_STAND: case MOB_SPAWNER: case NOTE_BLOCK: case JUKEBOX: case SKULL:
            case COMMAND: case BEACON:
                // These states implement nothing beyond BlockState, so a cast to Chest, Furnace or
                // InventoryHolder fails; CraftBukkit returns types such as CraftChest that
                // implement them.
                return new CraftBlockState(this) {
                };
            default:
                return new CraftBlockState(this);
        }
    }

    public void setMetadata(String key, MetadataValue value) { world.getBlockMetadata(x, y, z).setMetadata(key, value); }
    public boolean hasMetadata(String key) { return world.getBlockMetadata(x, y, z).hasMetadata(key); }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftBlock && ((CraftBlock) obj).world == world && ((CraftBlock) obj).x == x
                && ((CraftBlock) obj).y == y && ((CraftBlock) obj).z == z;
    }

    @Override
    public int hashCode() {
        return ((world.hashCode() * 31 + x) * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "CraftBlock{" + world.getName() + " " + x + " " + y + " " + z + " " + getType() + "}";
    }
}

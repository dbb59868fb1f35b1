// Stand-in for CraftBukkit v1_7_R4's CraftEntity: an entity with an id, a location and metadata.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.metadata.MetadataStore;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.MetadataValue;

public class CraftEntity implements Entity {
    protected final CraftServer server;
    private final int id;
    private final UUID uuid;
    private final EntityType type;
    private final MetadataStore metadata = new MetadataStore();
    protected volatile Location location;
    protected volatile boolean dead;
    private float fallDistance;

    public CraftEntity(CraftServer server, EntityType type, Location location, UUID uuid) {
        this.server = server;
        this.id = server.nextEntityId();
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
    }

    public CraftServer getServer() { return server; }
    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float distance) { fallDistance = distance; }
    /**
     * Always true here; CraftBukkit reports whether the entity actually stands on a block.
     */
    public boolean isOnGround() { return true; }
    public boolean isDead() { return dead; }

    public boolean teleport(Location to) {
        return teleport(to, TeleportCause.PLUGIN);
    }

    public boolean teleport(Location to, TeleportCause cause) {
        // Moves the entity and returns true even when it is dead or has a passenger, cases where
        // CraftBukkit refuses and returns false.
        location = to.clone();
        return true;
    }

    public void remove() {
        if (!dead) {
            dead = true;
            ((CraftWorld) getWorld()).removeEntity(this);
            print("removed");
        }
    }

    /** Prints a line about this entity: "[#id] text", colour codes as &x. */
    public void print(String text) {
        server.output("[#" + id + "] " + text.replace(ChatColor.COLOR_CHAR, '&'));
    }

    public void setMetadata(String key, MetadataValue value) { metadata.setMetadata(key, value); }
    public boolean hasMetadata(String key) { return metadata.hasMetadata(key); }

    @Override
    public String toString() {
        return "#" + id + " " + type;
    }
}

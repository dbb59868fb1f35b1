// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.Entity): only the members the callers use.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable {
    int getEntityId();
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean teleport(Location location, TeleportCause cause);
    float getFallDistance();
    void setFallDistance(float distance);
    boolean isOnGround();
    void remove();
}

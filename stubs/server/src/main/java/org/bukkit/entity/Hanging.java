// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.Hanging): an item frame or painting on a block face.
package org.bukkit.entity;

public interface Hanging extends Entity {
}

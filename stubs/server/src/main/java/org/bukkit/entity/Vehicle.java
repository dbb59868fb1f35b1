// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.Vehicle): something that can be ridden.
package org.bukkit.entity;

public interface Vehicle extends Entity {
}

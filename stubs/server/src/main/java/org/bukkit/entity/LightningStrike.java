// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.LightningStrike): a lightning strike.
package org.bukkit.entity;

public interface LightningStrike extends Entity {
}

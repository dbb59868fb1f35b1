// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.Villager): a villager.
package org.bukkit.entity;

public interface Villager extends LivingEntity {
}

// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.Monster): a hostile mob.
package org.bukkit.entity;

public interface Monster extends LivingEntity {
}

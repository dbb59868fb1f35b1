// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.Pig): a pig, which is also a vehicle.
package org.bukkit.entity;

public interface Pig extends LivingEntity, Vehicle {
}

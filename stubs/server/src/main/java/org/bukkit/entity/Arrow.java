// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.Arrow): an arrow.
package org.bukkit.entity;

public interface Arrow extends Projectile {
}

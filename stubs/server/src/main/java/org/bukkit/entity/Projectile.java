// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.Projectile): something shot, with its shooter.
package org.bukkit.entity;

public interface Projectile extends Entity {
    LivingEntity getShooter();
    void setShooter(LivingEntity shooter);
}

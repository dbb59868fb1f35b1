// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.LivingEntity, with Damageable folded in).
package org.bukkit.entity;

import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
    double getHealth();
    double getMaxHealth();
    Player getKiller();
    boolean addPotionEffect(PotionEffect effect);
    void setCustomName(String name);
    void setCustomNameVisible(boolean flag);
}

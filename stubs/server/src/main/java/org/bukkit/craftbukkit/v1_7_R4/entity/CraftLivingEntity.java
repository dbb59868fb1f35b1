// Stand-in for CraftBukkit v1_7_R4's CraftLivingEntity: health, damage and death, potion effects, a custom name.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private final double maxHealth;
    protected volatile double health;
    protected volatile Player killer;
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<PotionEffectType, PotionEffect>();
    /** The tick each effect ends at. */
    private final Map<PotionEffectType, Long> ends = new ConcurrentHashMap<PotionEffectType, Long>();

    public CraftLivingEntity(CraftServer server, EntityType type, Location location, UUID uuid, double maxHealth) {
        super(server, type, location, uuid);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public double getHealth() { return health; }
    public double getMaxHealth() { return maxHealth; }
    public Player getKiller() { return killer; }
    /**
     * Does nothing here; in CraftBukkit this sets whether the custom name shows above the entity.
     */
    public void setCustomNameVisible(boolean flag) { }

    public void setCustomName(String name) {
        // The name is only printed here, not kept; CraftBukkit stores it on the entity.
        print("name " + name);
    }

    /**
     * Fires the damage event; unless it is cancelled, takes its damage (less 20% per level of damage
     * resistance) off the health, remembers a player damager as the killer, and dies at 0.
     */
    public boolean hurt(EntityDamageEvent event) {
        if (dead) {
            return false;
        }
        // No invulnerability ticks here, so every hit counts in full; vanilla briefly after a hit
        // applies only damage above the last hit's.
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        double amount = event.getDamage();
        PotionEffect resistance = active(PotionEffectType.DAMAGE_RESISTANCE);
        if (resistance != null) {
            amount *= Math.max(0, 1 - 0.2 * (resistance.getAmplifier() + 1));
        }
        if (event instanceof EntityDamageByEntityEvent) {
            Entity damager = ((EntityDamageByEntityEvent) event).getDamager();
            if (damager instanceof Projectile) {
                damager = ((Projectile) damager).getShooter();
            }
            if (damager instanceof Player) {
                killer = (Player) damager;
            }
        }
        health = Math.max(0, health - amount);
        showHealth();
        if (health <= 0) {
            die();
        }
        return true;
    }

    protected void showHealth() {
        print("health " + CraftServer.format(health));
    }

    /** Fires EntityDeathEvent, drops its drops and leaves the world. */
    protected void die() {
        dead = true;
        // Drops start empty and no experience is given, unlike CraftBukkit, where the list holds
        // the mob's loot.
        List<ItemStack> drops = new ArrayList<ItemStack>();
        server.getPluginManager().callEvent(new EntityDeathEvent(this, drops, 0));
        print("died");
        for (ItemStack drop : drops) {
            getWorld().dropItemNaturally(location, drop);
        }
        ((CraftWorld) getWorld()).removeEntity(this);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        ends.put(effect.getType(), (long) server.getCurrentTick() + effect.getDuration());
        effects.put(effect.getType(), effect);
        return true;
    }

    private PotionEffect active(PotionEffectType type) {
        PotionEffect effect = effects.get(type);
        if (effect != null && ends.get(type) <= server.getCurrentTick()) {
            effects.remove(type);
            return null;
        }
        return effect;
    }

    protected void clearEffects() {
        effects.clear();
    }
}

// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.EntityType): the entity kinds the callers and the console use.
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM, ARROW, PAINTING, ITEM_FRAME, PRIMED_TNT, FALLING_BLOCK, MINECART, BOAT, CREEPER, ZOMBIE, WITHER,
    PIG, VILLAGER, LIGHTNING, PLAYER
}

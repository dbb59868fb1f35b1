/*
 * Bukkit event carrying only the UUID of the combat logger that died; the static getHandlerList is
 * what Bukkit looks up to register handlers.
 */
package net.obsaren.popura.combattag.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CombatLoggerDeathEvent extends Event {

    public CombatLoggerDeathEvent(UUID uuid){
        this.uuid = uuid;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    private static final HandlerList handlers = new HandlerList();
    private UUID uuid;
}

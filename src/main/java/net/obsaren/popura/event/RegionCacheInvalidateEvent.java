package net.obsaren.popura.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after the claimed-region lookup cache is dropped, so listeners that keep region data can
 * rebuild it.
 */
public class RegionCacheInvalidateEvent extends Event {

    /**
     * Event's default constructor makes this event synchronous; every instance shares this one
     * list.
     */
    private static final HandlerList handlers = new HandlerList();

    /**
     * Static accessor Bukkit needs to register listeners for this event type.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

}

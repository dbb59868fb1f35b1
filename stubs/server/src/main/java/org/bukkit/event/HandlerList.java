// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.HandlerList): the handlers of one event type, by priority.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    /** Every handler list ever made, so a plug-in's handlers can be dropped from all of them. */
    private static final List<HandlerList> ALL = new ArrayList<HandlerList>();

    private final Map<EventPriority, List<RegisteredListener>> slots =
            new EnumMap<EventPriority, List<RegisteredListener>>(EventPriority.class);
    /** Copy in priority order, rebuilt on change, so firing needs no lock. */
    private volatile RegisteredListener[] baked = new RegisteredListener[0];

    public HandlerList() {
        for (EventPriority priority : EventPriority.values()) {
            slots.put(priority, new ArrayList<RegisteredListener>());
        }
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        // Duplicates are added here; Bukkit throws IllegalStateException for a listener already
        // registered.
        slots.get(listener.getPriority()).add(listener);
        bake();
    }

    public synchronized void unregister(Plugin plugin) {
        for (List<RegisteredListener> list : slots.values()) {
            for (Iterator<RegisteredListener> it = list.iterator(); it.hasNext();) {
                Plugin owner = it.next().getPlugin();
                // A null plug-in drops every handler here; in Bukkit it matches none.
                if (plugin == null || owner == plugin) {
                    it.remove();
                }
            }
        }
        bake();
    }

    public RegisteredListener[] getRegisteredListeners() {
        return baked;
    }

    private void bake() {
        List<RegisteredListener> all = new ArrayList<RegisteredListener>();
        for (List<RegisteredListener> list : slots.values()) {
            all.addAll(list);
        }
        baked = all.toArray(new RegisteredListener[0]);
    }

    /** Drops the plug-in's handlers from every event type. */
    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : lists()) {
            list.unregister(plugin);
        }
    }

    /** Drops every handler of every event type (a new server starts clean). */
    public static void unregisterAll() {
        unregisterAll(null);
    }

    private static List<HandlerList> lists() {
        synchronized (ALL) {
            return new ArrayList<HandlerList>(ALL);
        }
    }
}

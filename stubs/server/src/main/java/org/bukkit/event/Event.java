// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.Event): only the members the callers use.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    /** Each event type returns the handler list shared with its static getHandlerList(). */
    public abstract HandlerList getHandlers();

    public final boolean isAsynchronous() {
        return async;
    }

    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}

package net.obsaren.popura.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired off the main thread with one tab cell's raw text, so listeners can fill in its
 * placeholders for the player.
 */
public class AsyncTabParaseEvent extends Event {

    /**
     * One list for all instances, as Bukkit requires for each event class.
     */
    private static final HandlerList handlers = new HandlerList();

    private Player player;
    private String input;

    public AsyncTabParaseEvent(Player player, String input) {
        // True marks the event asynchronous; Bukkit refuses to call such an event from the main
        // server thread.
        super(true);
        this.player = player;
        this.input = input;
    }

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

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

}

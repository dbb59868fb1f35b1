// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.player.PlayerKickEvent): a player about to be kicked.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerKickEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    private final String reason;
    private boolean cancel;

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    public PlayerKickEvent(Player playerKicked, String kickReason, String leaveMessage) {
        super(playerKicked);
        // The leaveMessage argument is dropped and the reason is fixed, unlike Bukkit, which has
        // getLeaveMessage and setReason.
        this.reason = kickReason;
    }

    public String getReason() {
        return reason;
    }
}

// Replaces SyuuCommon's ScoreboardPreRenderEvent, written from its callers.
package net.obsaren.common.event;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired for each online player every second; the lines added become that player's sidebar. */
public class ScoreboardPreRenderEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final List<String> lines = new ArrayList<String>();

    public ScoreboardPreRenderEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void addText(String text) {
        lines.add(text);
    }

    public List<String> getLines() {
        return lines;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}

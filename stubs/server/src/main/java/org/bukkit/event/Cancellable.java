// Stand-in for the Bukkit 1.7.10 API (org.bukkit.event.Cancellable): an event whose outcome can be cancelled.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}

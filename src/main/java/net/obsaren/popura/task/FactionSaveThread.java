/*
 * Bukkit task that saves queued factions and then every online player's faction data. queue() adds
 * factions to a set; each run swaps that set out and saves what it held. shutdown() performs one
 * last run directly, with sync saving allowed, and then cancels the task.
 */
package net.obsaren.popura.task;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class FactionSaveThread extends BukkitRunnable {

    private boolean shutdown;

    private Set<Faction> queued = new HashSet<>();

    @Override
    public void run() {
        // Idle runs return early. During shutdown the run goes ahead even with an empty queue, so
        // online players are still saved.
        if (queued.isEmpty() && !shutdown) {
            return;
        }
        System.out.println("Saving " + queued.size() + " queued factions");

        // Swapping in a fresh set means factions queued while this run is saving wait for the next
        // run.
        Set<Faction> copy = queued;
        queued = new HashSet<>();

        // The five-second pause is skipped on shutdown.
        if (!shutdown) {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Save factions
        for (Faction faction : copy) {
            try {
                // Removed factions are dropped, and one failing save is printed without stopping
                // the rest.
                if (faction.isRemoved()) {
                    continue;
                }

                PopuraPlugin.getInstance().getPopura().getFactionDataManager().save(faction);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Save online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
            if (factionPlayer != null)
                PopuraPlugin.getInstance().getPopura().getFactionDataManager().save(player, factionPlayer);
        }
    }

    public void shutdown() {
        shutdown = true;

        FactionDataManager.ALLOW_SYNC_SAVE = true;
        run();
        FactionDataManager.ALLOW_SYNC_SAVE = false;

        cancel();
    }

    public void queue(Faction faction) {
        Preconditions.checkNotNull(faction);
        queued.add(faction);
    }

}

// Replaces SyuuCommon's plug-in class (net.obsaren.common.SyuuCommon), written from its callers.
package net.obsaren.common;

import java.util.List;

import net.obsaren.common.event.ScoreboardPreRenderEvent;
import net.obsaren.common.localization.TranslationService;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SyuuCommon extends JavaPlugin {

    private static SyuuCommon instance;
    private final TranslationService translation = new TranslationService();

    public SyuuCommon() {
        instance = this;
    }

    public static SyuuCommon getInstance() {
        return instance;
    }

    public TranslationService getTranslation() {
        return translation;
    }

    /** Every second each online player's sidebar is rebuilt from the lines the listeners add. */
    @Override
    public void onEnable() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                    ScoreboardPreRenderEvent event = new ScoreboardPreRenderEvent(player);
                    Bukkit.getServer().getPluginManager().callEvent(event);
                    if (player instanceof CraftPlayer) {
                        List<String> lines = event.getLines();
                        ((CraftPlayer) player).setSidebar(lines);
                    }
                }
            }
        }.runTaskTimer(this, 20L, 20L);
    }
}

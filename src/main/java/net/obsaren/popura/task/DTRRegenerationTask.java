/*
 * Periodic Bukkit task that first clears storms and thunder in every world and sets knockback
 * flags on online players. It then regenerates DTR for each faction that getOnlineFaction returns.
 * Frozen factions are skipped. The rest may notify their online members, are skipped when nobody
 * is online unless background regen is allowed, get one sixth of the per-minute DTR added within
 * the configured bounds, and are queued on the save thread.
 */
package net.obsaren.popura.task;

import net.obsaren.common.SyuuCommon;
import net.obsaren.popura.PopuraConfig;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class DTRRegenerationTask extends BukkitRunnable {

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        for (World world : Bukkit.getWorlds()) {
            world.setThundering(false);
            world.setStorm(false);
        }
        
        // These knockback methods are not present on every server build; failures are ignored.
        try {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.setKnockbackFixedOffgroundY(true);
                player.setUnfixKnockback(true);
            }
        } catch (Throwable throwable) {}
        
        PopuraConfig config = PopuraPlugin.getInstance().getPopura().getPopuraConfig();

        FactionDataManager fdm = PopuraPlugin.getInstance().getPopura().getFactionDataManager();

        for (Faction faction : fdm.getOnlineFaction()) {
            // we won't go further if faction dtr was frozen.
            if (faction.isDTRFrozen())
                continue;
            // alright, unfreeze and notify? (if enabled)
            if (faction.isFirstRegen() && config.isNotifyUnfreeze()) {
                for (FactionPlayer player : faction.getPlayers()) {
                    Player bukkit = Bukkit.getPlayer(player.getUuid());

                    // Members who are not online on this server have no Player to message.
                    if (bukkit == null) {
                        continue;
                    }

                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(bukkit, "FACTION_DTR_REGEN");
                }
            }
            // okay. so, if we don't allow background regen.
            if (faction.getOnlineMembers().size() < 1 && !config.isAllowBackgroundRegen()) {
                continue;
            }

            // The cap is the lower of the global maximum and the maximum for this member count.
            double maxDTR = Math.min(config.getMaxDTR(), config.getMaxDTRForCount(faction.getPlayers().size()));
            // Adds one sixth of getMinuteDTR() per run, raises the result to the minimum, then
            // caps it. With DTR 2.95, 0.6 per minute and a cap of 3.0, 2.95 + 0.1 = 3.05 becomes
            // 3.0.
            double newDTR = Math.min(maxDTR, Math.max(config.getMinFactionDTR(), faction.getDtr()
                    + (config.getMinuteDTR() / 6.0)));

            faction.setDtr(newDTR);

            PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);
        }
    }
}

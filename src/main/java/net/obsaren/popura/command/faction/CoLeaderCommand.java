/*
 * Lets a faction leader raise an officer of the same faction to co-leader. The name in args[0] is
 * turned into a UUID on an async task. A second task, back on the main server thread, looks up the
 * FactionPlayer, checks membership and role, sets COLEADER, announces the change to the faction
 * and queues the faction for saving.
 */
package net.obsaren.popura.command.faction;

import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndLeader;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CoLeaderCommand extends Command {
    public CoLeaderCommand() {
        super("coleader");
        this.addCondition(new MustBeInFactionAndLeader());
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        FactionPlayer factionSelf = factionDataManager.getPlayer(player);
        // Bukkit.getOfflinePlayer looked up by name can block on a profile lookup, so it runs off
        // the main thread. The nested runTask brings the result back before any faction data is
        // read or changed.
        new BukkitRunnable() {
            public void run() {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[0]);
                UUID uuid = null;
                if (offlinePlayer != null) {
                    uuid = offlinePlayer.getUniqueId();
                }


                // uuid is reassigned above, so it is copied into this effectively final local for
                // the inner anonymous class to capture.
                UUID found = uuid;
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            FactionPlayer factionTarget = factionDataManager.getPlayer(found);
                            // factionSelf was fetched before the async hop, so the comparison uses
                            // the caller as they were when the command ran.
                            if (factionTarget != null && factionTarget.getFaction() != null && factionTarget.getFaction().equals(factionSelf.getFaction())) {
                                // Only an OFFICER can be raised. A MEMBER, or anyone already above
                                // officer, gets this message instead.
                                if (factionTarget.getRole() != FactionRole.OFFICER) {
                                    player.sendMessage(ChatColor.RED + "Target must be in officer role");
                                    return;
                                }

                                factionTarget.setRole(FactionRole.COLEADER);
                                factionTarget.getFaction().sendLocalizedText("FACTION_CO_LEADER_CHANGED", factionSelf, factionTarget);
                                // The role change is made in memory; persisting it is left to the
                                // faction save thread through this queue.
                                PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(factionTarget.getFaction());
                                return;
                            }
                            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "TARGET_MUST_BE_SAME_FACTION");
                            return;
                        }
                        // A name that yields no UUID gets the same message as a target in another
                        // faction.
                        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "TARGET_MUST_BE_SAME_FACTION");
                    }
                }.runTask(PopuraPlugin.getInstance());
            }
        }.runTaskAsynchronously(PopuraPlugin.getInstance());

    }

    public int minargs() {
        return 1;
    }

}

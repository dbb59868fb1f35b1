/*
 * Lets a co-leader turn an officer of the same faction back into a member. An online target is
 * resolved straight away. Otherwise the name is looked up asynchronously and demote runs back on
 * the main thread through runTask. All checks, the role change and the save queueing live in
 * demote, so both paths behave the same.
 */
package net.obsaren.popura.command.faction;

import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndCoLeader;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class DemoteCommand extends Command {
    public DemoteCommand() {
        super("demote");
        addAllias("demoto");
        this.addCondition(new MustBeInFactionAndCoLeader());
    }

    @Override
    public void proccess(Player player, String[] args) {
        // Online players resolve without the async path, so demote runs within this same call.
        Player bukkitTarget = Bukkit.getPlayer(args[0]);
        if (bukkitTarget != null) {
            demote(player, bukkitTarget.getUniqueId());
        } else {
            // Bukkit.getOfflinePlayer looked up by name can block, so it runs off the main thread.
            // The inner runTask returns to the main thread before demote touches any faction data.
            new BukkitRunnable() {
                public void run() {
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[0]);
                    UUID uuid = null;
                    if (offlinePlayer != null) {
                        uuid = offlinePlayer.getUniqueId();
                    }
                    UUID found = uuid;
                    new BukkitRunnable() {
                        public void run() {
                            if (found != null) {
                                demote(player, found);
                            } else {
                                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "TARGET_MUST_BE_SAME_FACTION");
                            }
                        }
                    }.runTask(PopuraPlugin.getInstance());
                }
            }.runTaskAsynchronously(PopuraPlugin.getInstance());
        }
    }

    /**
     * demote is shared by the online path and the async path. If getPlayer returns null for this
     * uuid, the caller gets TARGET_MUST_BE_SAME_FACTION.
     */
    public void demote(Player player, UUID uuid) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        FactionPlayer factionSelf = factionDataManager.getPlayer(player);
        FactionPlayer factionTarget = factionDataManager.getPlayer(uuid);
        // This also rejects a target in another faction or in no faction.
        if (factionTarget != null && factionTarget.getFaction() != null && factionTarget.getFaction().equals(factionSelf.getFaction())) {
            // Only an OFFICER can be demoted. This message is sent through the faction's own
            // sendLocalizedText.
            if (factionTarget.getRole() != FactionRole.OFFICER) {
                factionTarget.getFaction().sendLocalizedText("TARGET_MUST_BE_OFFICER");
                return;
            }
            // The role is changed in memory; it is persisted when the save thread handles the
            // faction queued below.
            factionTarget.setRole(FactionRole.MEMBER);
            factionTarget.getFaction().sendLocalizedText("TARGET_DEMOTED_OFFICER", factionTarget);
            PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(factionTarget.getFaction());
            return;
        }
        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "TARGET_MUST_BE_SAME_FACTION");
    }

    public int minargs() {
        return 1;
    }

}

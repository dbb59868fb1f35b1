/*
 * Lets a leader disband their faction unless the faction is raidable. A 60-second per-player
 * cooldown is charged first. Then the faction's online members are copied, the disband is
 * broadcast while the faction still exists, the faction is removed, and each former member's name
 * tags are resent.
 */
package net.obsaren.popura.command.faction;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndLeader;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class DisbandCommand extends Command {

    /**
     * Maps a player UUID to the epoch-millisecond time their disband cooldown ends.
     */
    private Map<UUID, Long> disbandCooldown = Maps.newHashMap();

    public DisbandCommand() {
        super("disband");
        this.addCondition(new MustBeInFactionAndLeader());
    }


    @Override
    public void proccess(Player player, String[] args) {

        if (this.disbandCooldown.containsKey(player.getUniqueId())) {
            long until = this.disbandCooldown.get(player.getUniqueId());
            if (System.currentTimeMillis() < until) {
                SyuuCommon.getInstance().getTranslation()
                        .sendLocalizedText(player, "COMMAND_GENERIC_COOLDOWN",
                                DurationFormatUtils.formatDurationWords((until - System.currentTimeMillis()), true, true));
                return;
            } else {
                this.disbandCooldown.remove(player.getUniqueId());
            }
        }

        // The cooldown is charged before the DTR check, so a refused disband still costs it. The
        // entry lasts 60000 ms, and the task clears it after 20 * 59 = 1180 ticks, about 59
        // seconds.
        this.disbandCooldown.put(player.getUniqueId(), System.currentTimeMillis() + 60000L);

        new BukkitRunnable() {

            @Override
            public void run() {
                disbandCooldown.remove(player.getUniqueId());
            }

        }.runTaskLater(PopuraPlugin.getInstance(), 20L * 59);

        FactionDataManager factionDataManager =
                PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();

        Faction faction = factionDataManager.getPlayer(player).getFaction();

        // A DTR of 0 or less counts as raidable and blocks the disband: 0 or -1 is refused, 1
        // passes.
        if (faction.getDtr() <= 0) {
            SyuuCommon.getInstance().getTranslation()
                    .sendLocalizedText(player, "FACTION_CANT_DISBAND_RAIDABLE");
            return;
        }

        // Lists.newArrayList copies the members into a new list before removeFaction, so it can
        // still be iterated after the faction is gone.
        List<Player> previous = Lists.newArrayList(factionDataManager.getPlayer(player).getFaction().getOnlineMembers());
        // The broadcast goes out while the faction is still registered; removal comes on the next
        // line.
        SyuuCommon.getInstance().getTranslation()
                .broadcastLocalized("FACTION_DISBANDED", factionDataManager.getPlayer(player).getFaction());
        factionDataManager.removeFaction(factionDataManager.getPlayer(player).getFaction());
        // Name tags are resent for each player who was online in the faction, now that the faction
        // is gone.
        for (Player other : previous) {
            PopuraPlugin.getInstance().getPopura().getNameTagManager().resendAllWithNotify(other);
        }
    }
}

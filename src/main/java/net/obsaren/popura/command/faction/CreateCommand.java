/*
 * Creates a new faction, named by args[0], for a player who is in none. A 60-second per-player
 * cooldown is charged first. The name is then validated and checked for uniqueness before
 * createFaction runs and the creation is broadcast. Name tags are resent in every path that gets
 * past name validation.
 */
package net.obsaren.popura.command.faction;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustNotBeInFaction;
import net.obsaren.popura.faction.FactionDataManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CreateCommand extends Command {

    /**
     * Maps a player UUID to the epoch-millisecond time their create cooldown ends.
     */
    private Map<UUID, Long> createCooldown = Maps.newHashMap();

    public CreateCommand() {
        super("create");
        this.addCondition(new MustNotBeInFaction());
    }


    @Override
    public void proccess(Player player, String[] args) {
        if (this.createCooldown.containsKey(player.getUniqueId())) {
            long until = this.createCooldown.get(player.getUniqueId());
            if (System.currentTimeMillis() < until) {
                SyuuCommon.getInstance().getTranslation()
                        .sendLocalizedText(player, "COMMAND_GENERIC_COOLDOWN",
                                DurationFormatUtils.formatDurationWords((until - System.currentTimeMillis()), true, true));
                return;
            } else {
                this.createCooldown.remove(player.getUniqueId());
            }
        }
        // The cooldown is charged before validation, so an invalid or taken name still costs the
        // wait. The entry lasts 60000 ms, and the task clears it after 20 * 59 = 1180 ticks, which
        // is 59 seconds at 20 ticks per second.
        this.createCooldown.put(player.getUniqueId(), System.currentTimeMillis() + 60000L);
        new BukkitRunnable() {

            @Override
            public void run() {
                createCooldown.remove(player.getUniqueId());
            }

        }.runTaskLater(PopuraPlugin.getInstance(), 20L * 59);
        String faction = args[0];
        // The name must be 3 to 16 characters, made only of letters and digits: "Red1" passes,
        // while "ab" and "my_team" fail. isAsciiPrintable also rules out non-ASCII letters, which
        // isAlphanumeric alone would accept because it uses Character.isLetterOrDigit.
        if (args[0].length() < 3 || args[0].length() > 16 || !StringUtils.isAsciiPrintable(args[0])
                || !StringUtils.isAlphanumeric(args[0])) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NAME_INVALID");
            return;
        }
        FactionDataManager factionDataManager =
                PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
        if (factionDataManager.getFaction(faction) != null) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_ALREADY_EXIST");
        } else {
            factionDataManager.createFaction(player, faction);
            // The broadcast takes the faction back from the player's record after createFaction
            // has run.
            SyuuCommon.getInstance().getTranslation()
                    .broadcastLocalized("FACTION_CREATED", factionDataManager.getPlayer(player).getFaction());
        }
        // This runs after both the created branch and the already-exists branch.
        PopuraPlugin.getInstance().getPopura().getNameTagManager().resendAllWithNotify(player);
    }

    public int minargs() {
        return 1;
    }

}

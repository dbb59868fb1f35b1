/*
 * Prints the sender's own counters from their faction player record, one chat line each, with no
 * arguments or conditions. Play time is formatted as words, so the counter is read as
 * milliseconds.
 */
package net.obsaren.popura.command;

import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.bukkit.entity.Player;

public class StatsCommand extends Command
{
    public StatsCommand() {
        super("stats");
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
        player.sendMessage("Kill: " + factionPlayer.getKill());
        player.sendMessage("Death: " + factionPlayer.getDeath());
        player.sendMessage("Daimond: " + factionPlayer.getDiamondMined());
        player.sendMessage("Iron: " + factionPlayer.getIronMined());
        player.sendMessage("Lapis: " + factionPlayer.getLapisMined());
        player.sendMessage("RedStone: " + factionPlayer.getRedstoneMined());
        player.sendMessage("Gold: " + factionPlayer.getGoldMined());
        player.sendMessage("Emerald: " + factionPlayer.getEmeraldMined());
        // Leading and trailing zero parts are dropped: 3,660,000 ms prints as "1 hour 1 minute",
        // not "0 days 1 hours 1 minutes 0 seconds".
        player.sendMessage("Play Time: " + DurationFormatUtils.formatDurationWords(factionPlayer.getPlayTime(), true, true));
        player.sendMessage("Money: " + factionPlayer.getMoney());
        player.sendMessage("Koth Cap: " + factionPlayer.getKothCap());
    }
}

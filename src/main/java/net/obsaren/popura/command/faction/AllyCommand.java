/*
 * Handles the ally subcommand. An officer names a faction or an online player, and the target
 * faction is resolved from that. The code then checks for an existing alliance, for self-targeting
 * and for the ally cap on both sides, and passes the request to FactionDataManager.attemptAlly.
 * The checks run in a fixed order, and the first one that fails sends its localized message and
 * returns, so the player only ever sees one reason.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AllyCommand extends Command {

    public AllyCommand() {
        super("ally");
        this.addCondition(new MustBeInFactionAndOfficer());
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager =
                PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
        // The MustBeInFactionAndOfficer condition is what this relies on for getPlayer and
        // getFaction to give values here.
        Faction myfaction = factionDataManager.getPlayer(player).getFaction();
        String target = args[0];
        // A faction name is tried first. Only if no faction has that name is args[0] treated as
        // the name of an online player, so a faction sharing a player's name takes precedence.
        // Players who are not online are not resolved.
        Faction faction = factionDataManager.getFaction(args[0]);
        if (faction == null) {
            Player otherplayer = Bukkit.getPlayer(target);
            if (otherplayer != null) {
                FactionPlayer fotherplayer = factionDataManager.getPlayer(otherplayer);
                if (fotherplayer != null && fotherplayer.getFaction() != null) {
                    faction = fotherplayer.getFaction();
                }
            }
        }
        if (faction == null) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_FOUND");
            return;
        }
        // This is an identity comparison: naming one's own faction, or one's own player name, ends
        // here.
        if (myfaction.getAllies().contains(faction) || myfaction == faction) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_ALLY_ALREADY");
            return;
        }
        // The target's cap is checked before the caller's own. With a maximum of 3 and both sides
        // already at 3, the player gets FACTION_ALLY_TARGET_FULL, not SELF_FULL.
        if (faction.getAllies().size() >= PopuraPlugin.getInstance().getPopura()
                .getPopuraConfig().getMaxAlly()) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_ALLY_TARGET_FULL");
            return;
        }
        if (myfaction.getAllies().size() >= PopuraPlugin.getInstance().getPopura()
                .getPopuraConfig().getMaxAlly()) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_ALLY_SELF_FULL");
            return;
        }
        factionDataManager.attemptAlly(myfaction, faction);
    }

    /**
     * One argument is declared as the minimum; proccess reads args[0] without its own length
     * check.
     */
    public int minargs() {
        return 1;
    }

}

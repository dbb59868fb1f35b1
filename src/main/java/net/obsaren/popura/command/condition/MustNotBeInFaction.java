/*
 * Command condition that is the inverse of the membership check. It fails with the localized
 * FACTION_ALREADY_IN text only when the player's record points to a faction.
 */
package net.obsaren.popura.command.condition;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.condition.Condition;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;

import org.bukkit.entity.Player;

public class MustNotBeInFaction implements Condition {

    @Override
    public boolean canProcess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        // A player with no record at all passes, the same as one whose record has no faction.
        if (factionDataManager.getPlayer(player) != null && factionDataManager.getPlayer(player).getFaction() != null) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_ALREADY_IN");
            return false;
        }
        return true;
    }
}

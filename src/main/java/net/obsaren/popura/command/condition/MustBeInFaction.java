/*
 * Command condition that passes only for a player whose faction record exists and points to a
 * faction. Otherwise the player is sent the localized FACTION_NOT_IN text and the condition
 * returns false.
 */
package net.obsaren.popura.command.condition;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.condition.Condition;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;

import org.bukkit.entity.Player;

public class MustBeInFaction implements Condition {

    @Override
    public boolean canProcess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        // The record is fetched twice. The second call is reached only when the first returned a
        // record.
        if (factionDataManager.getPlayer(player) == null || factionDataManager.getPlayer(player).getFaction() == null) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_IN");
            return false;
        }
        return true;
    }
}

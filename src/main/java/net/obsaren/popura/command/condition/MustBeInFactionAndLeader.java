/*
 * Command condition for commands only the faction leader may run. The two checks run in order, so
 * a player outside any faction only ever sees FACTION_NOT_IN. The role test is reached only with a
 * record that has a faction.
 */
package net.obsaren.popura.command.condition;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.condition.Condition;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.entity.Player;

/**
 * Passes for members whose role is LEADER. Players not in a faction get
 * FACTION_NOT_IN, and other roles get FACTION_AT_LEAST_LEADER.
 */
public class MustBeInFactionAndLeader implements Condition {

    @Override
    public boolean canProcess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        FactionPlayer factionPlayer = factionDataManager.getPlayer(player);
        if (factionPlayer == null || factionPlayer.getFaction() == null) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_IN");
            return false;
        }
        // Unlike the co-leader variant, COLEADER fails here, even though the message key sent is
        // the same.
        if (factionPlayer.getRole() != FactionRole.LEADER) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_AT_LEAST_LEADER");
            return false;
        }
        return true;
    }
}

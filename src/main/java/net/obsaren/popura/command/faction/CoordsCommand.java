/*
 * Sets whether the calling player is shown region messages, based on an on/off argument, then
 * reports the setting using the FactionPlayer as message data.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.entity.Player;

public class CoordsCommand extends Command {

    public CoordsCommand() {
        super("coords");
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);

        boolean newValue = true;

        // "on" or "true" and "off" or "false", in any case, set the flag explicitly. Any other
        // word re-applies the current value, so the flag is unchanged but the message is still
        // sent.
        if (args[0].equalsIgnoreCase("on") || args[0].equalsIgnoreCase("true")) {
            newValue = true;
        } else if (args[0].equalsIgnoreCase("off") || args[0].equalsIgnoreCase("false")) {
            newValue = false;
        } else {
            newValue = factionPlayer.isShowRegionMessage();
        }
        factionPlayer.setShowRegionMessage(newValue);
        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "SHOWREGION_CHANGED", factionPlayer);
    }

    /**
     * proccess reads args[0] directly, with no length check of its own.
     */
    public int minargs() {
        return 1;
    }

}

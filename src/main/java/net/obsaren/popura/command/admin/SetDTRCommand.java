/*
 * Sets a faction's DTR from a decimal second argument, capped by two PopuraConfig limits. One is a
 * global maximum and the other depends on the faction's current member count. The stored value is
 * queued to the save thread, echoed to the admin, and announced to the faction together with the
 * admin's record.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraConfig;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class SetDTRCommand extends Command {

    public SetDTRCommand() {
        super("setdtr");

        CommandUtils.registerPermission("popura.admin.setdtr", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.setdtr"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        Faction faction = factionDataManager.getFaction(args[0]);

        if (faction != null) {
            double dtr = 0;

            try {
                // Double.valueOf accepts decimals and also the words NaN and Infinity, which are
                // rejected in the next step. Despite the message text, an input such as 1.5 is
                // valid.
                dtr = Double.valueOf(args[1]);
            } catch (NumberFormatException e) {
                player.sendMessage("Not an integer");

                return;
            }

            if (Double.isNaN(dtr) || Double.isInfinite(dtr)) {
                player.sendMessage("Not an integer");

                return;
            }

            PopuraConfig config = PopuraPlugin.getInstance().getPopura().getPopuraConfig();

            // Takes the lower of the two caps. If the global maximum is 5.5 and the count-based
            // maximum is 3.0, the cap is 3.0, so an input of 4 is stored as 3.0.
            double maxDTR = Math.min(config.getMaxDTR(), config.getMaxDTRForCount(faction.getPlayers().size()));

            //We check to make sure the dtr isnt over max dtr.
            faction.setDtr(Math.min(dtr, maxDTR));

            PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);

            // Reports the capped value actually stored.
            player.sendMessage("DTR changed to " + faction.getDtr());

            faction.sendLocalizedText("FACTION_ADMIN_UPDATED_DTR", faction, factionDataManager.getPlayer(player));
        } else {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_FOUND");
        }
    }

    public int minargs() {
        return 2;
    }
}

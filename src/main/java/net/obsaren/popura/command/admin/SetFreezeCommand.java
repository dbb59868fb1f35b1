/*
 * Freezes a faction until an end time made from the current clock plus a millisecond duration
 * given as the second argument. It then queues the faction to the save thread and notifies both
 * the admin and the faction's members. A missing faction or a non-numeric duration stops the
 * command before anything changes.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class SetFreezeCommand extends Command {

    public SetFreezeCommand() {
        super("setfreeze");

        CommandUtils.registerPermission("popura.admin.setfreeze", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.setfreeze"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        Faction faction = factionDataManager.getFaction(args[0]);

        if (faction != null) {
            long duration = 0;

            try {
                // The duration is a raw millisecond count read as a long, so decimals such as 1.5
                // are rejected.
                duration = Long.valueOf(args[1]);
            } catch (NumberFormatException e) {
                player.sendMessage("Not an integer");

                return;
            }

            // With the clock at 1,000,000, an input of 60000 stores 1,060,000, one minute ahead.
            // An input of 0 stores the current time, and a negative input stores a time already
            // past.
            faction.setFrozen(System.currentTimeMillis() + duration);

            PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);

            // Echoes the duration that was entered, not the stored end time.
            player.sendMessage("Freeze changed to " + duration);
            faction.sendLocalizedText("FACTION_ADMIN_UPDATED_FREEZE", faction, factionDataManager.getPlayer(player));
        } else {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_FOUND");
        }
    }

    public int minargs() {
        return 2;
    }
}

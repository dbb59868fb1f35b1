/*
 * Sets a faction's force-invite count to the whole number given as the second argument, with the
 * faction found by the first. It then queues the faction to the save thread and echoes the value.
 * A missing faction or a non-integer count stops the command before any change.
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

public class SetForceInviteCommand extends Command {

    public SetForceInviteCommand() {
        super("setforceinvite");

        CommandUtils.registerPermission("popura.admin.setforceinvite", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.setforceinvite"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        Faction faction = factionDataManager.getFaction(args[0]);

        if (faction != null) {
            int forceInvites = 0;

            try {
                // The value replaces the old count instead of adding to it. It is not
                // range-checked, so 0 or a negative number is stored as given.
                forceInvites = Integer.valueOf(args[1]);
            } catch (NumberFormatException e) {
                player.sendMessage("Not an integer");

                return;
            }

            // Unlike the DTR and freeze commands, this one sends the faction's members no message.
            faction.setForceInvites(forceInvites);

            PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);

            player.sendMessage("Force Invites changed to " + forceInvites);
        } else {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_FOUND");
        }
    }

    public int minargs() {
        // The two arguments are the faction name and the count.
        return 2;
    }
}

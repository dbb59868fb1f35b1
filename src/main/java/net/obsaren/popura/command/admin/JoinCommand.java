/*
 * Puts the running admin into a faction chosen by a single argument. The argument is tried first
 * as an online player's name, taking that player's faction, and then as a faction name. The
 * command refuses when the admin already belongs to a faction. The invitation found for the admin
 * and that faction is passed to the manager's join, and both the admin and the faction's members
 * get localized messages.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionInvitation;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class JoinCommand extends Command {

    public JoinCommand() {
        super("join");

        CommandUtils.registerPermission("popura.admin.join", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.join"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();

        // A player with no faction record counts as factionless and may go on to join.
        if (factionDataManager.getPlayer(player) != null && factionDataManager.getPlayer(player).getFaction() != null) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_ALREADY_IN");
        } else {
            Player target = Bukkit.getPlayer(args[0]);
            Faction faction = null;

            if (target != null && factionDataManager.getPlayer(target) != null) {
                faction = factionDataManager.getPlayer(target).getFaction();
            }

            // The name lookup is used only when no player by that name is online or that player
            // has no faction. So when a player and a faction share a name, the player's faction
            // wins.
            if (faction == null) {
                faction = factionDataManager.getFaction(args[0]);
            }

            if (faction == null) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_FOUND");
                return;
            }

            // Whatever this lookup returns is passed to join with no null check here.
            FactionInvitation invitation = factionDataManager.getInvitation(faction, player);

            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_JOIN", faction);

            factionDataManager.join(player, faction, invitation);

            // The admin's record is looked up again after join, so the message uses his updated
            // membership.
            faction.sendLocalizedText("FACTION_JOINED", factionDataManager.getPlayer(player));
        }
    }
}

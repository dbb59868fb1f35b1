/*
 * Lets an operator set the faction role of an online player. args[0] names the player, and args[1]
 * must name a FactionRole constant. The target must be online and belong to a faction. Each
 * failure is reported to the sender in plain text and stops the command before any role changes.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class SetRoleCommand extends Command {

    public SetRoleCommand() {
        super("setrole");
        CommandUtils.registerPermission("popura.admin.setrole", PermissionDefault.OP);
        addCondition(new PermissionCondition("popura.admin.setrole"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        // Bukkit.getPlayer matches only online players, so an offline name yields null and leads
        // to the "target is not online" reply.
        Player targetPlayer = Bukkit.getPlayer(args[0]);

        if (targetPlayer != null) {
            FactionPlayer factionTarget = factionDataManager.getPlayer(targetPlayer);
            // A player with no faction record and one whose record has no faction get the same
            // reply.
            if (factionTarget == null || factionTarget.getFaction() == null) {
                player.sendMessage("that player does not have faction");
                return;
            }
            FactionRole type;
            try {
                // valueOf needs the exact constant name, case included. "OFFICER" works, but
                // "officer" throws IllegalArgumentException and is answered with "invalid type".
                type = FactionRole.valueOf(args[1]);
            } catch (IllegalArgumentException e) {
                player.sendMessage("invalid type");
                return;
            }

            // A faction keeps a single leader: the current leader is moved down to OFFICER before
            // the target is promoted. If the target is already leader, they end up LEADER again
            // after the setRole below.
            if (type == FactionRole.LEADER) {
                if (factionTarget.getFaction().getLeader() != null) {
                    factionTarget.getFaction().getLeader().setRole(FactionRole.OFFICER);
                }
            }
            // For roles other than LEADER, only the target's role is changed and no other member
            // is touched.
            factionTarget.setRole(type);
            player.sendMessage("updated role");
        } else {
            player.sendMessage("target is not online");
        }

    }

    @Override
    public int minargs() {
        return 2;
    }
}

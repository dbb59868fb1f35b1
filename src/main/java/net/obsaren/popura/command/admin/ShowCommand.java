/*
 * Prints a faction's claim details to an operator. args[0] names the faction, and its claim
 * priority, faction type and claim DTR loss are sent as three separate chat lines.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.Faction;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class ShowCommand extends Command {

    public ShowCommand() {
        super("show");
        // addAllias makes "who" run this same command under the same popura.admin.show condition.
        addAllias("who");
        CommandUtils.registerPermission("popura.admin.show", PermissionDefault.OP);
        addCondition(new PermissionCondition("popura.admin.show"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
        Faction faction = factionDataManager.getFaction(args[0]);

        // A missing faction and a faction with no claimed region share the "no faction" reply, so
        // the sender can't tell the two apart.
        if(faction == null || faction.getClaimedRegion() == null) {
            player.sendMessage("no faction");
            return;
        }

        player.sendMessage("Priority: " + faction.getClaimedRegion().getPriority());
        // The type line prints the FactionType value as returned, with no translation.
        player.sendMessage("Type: " + faction.getFactionType());
        // The null branch here is never taken, because the check above has already returned for
        // factions with no claim.
        player.sendMessage("DTR Loss: " + (faction.getClaimedRegion() == null ? "no claim " : faction.getClaimedRegion().getDtrLoss()));
    }

    @Override
    public int minargs() {
        return 1;
    }
}

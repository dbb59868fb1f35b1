/*
 * Lets an operator change the priority of a faction's claimed region. The faction is looked up by
 * the name in args[0], args[1] is parsed as the new priority, the change is queued for saving and
 * the manager's claims are re-sorted. Unknown factions get the localized FACTION_NOT_FOUND text.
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

public class SetPriorityCommand extends Command {

    public SetPriorityCommand() {
        super("setpriority");
        CommandUtils.registerPermission("popura.admin.setpriority", PermissionDefault.OP);
        addCondition(new PermissionCondition("popura.admin.setpriority"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        Faction faction = factionDataManager.getFaction(args[0]);

        if (faction != null) {
            int priority = 0;
            try {
                // Integer.valueOf accepts only an optional sign and decimal digits: "15" gives 15
                // and "-3" gives -3. "1.5" or a value beyond int range throws, and the command
                // ends with "Not an integer".
                priority = Integer.valueOf(args[1]);
            } catch (NumberFormatException e) {
                player.sendMessage("Not an integer");
                return;
            }

            // The claim check comes after parsing, so a faction with no claim and a bad number
            // gets only "Not an integer".
            if (faction.getClaimedRegion() == null) {
                player.sendMessage("no claim");
                return;
            }
            faction.getClaimedRegion().setPriority(priority);
            PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);
            player.sendMessage("Priority changed to " + priority);
            // Sorting runs after setPriority, so the manager's claim order is rebuilt from the
            // updated value.
            factionDataManager.sortClaim();
        } else {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_FOUND");
        }
    }

    @Override
    public int minargs() {
        return 2;
    }
}

/*
 * Adds a whole-number amount, given as the first argument, to the running player's own money
 * balance and reports the new total. minargs returns 1, the one argument this command reads.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class DupeMoneyCommand extends Command {

    public DupeMoneyCommand() {
        super("dupemoney");

        CommandUtils.registerPermission("popura.admin.dupemoney", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.dupemoney"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        FactionPlayer factionPlayer = factionDataManager.getPlayer(player);

        int amount = 0;

        try {
            // A negative number subtracts: with a balance of 50, an argument of -20 leaves 30.
            // Text such as 5.5 or abc throws here and ends the command before the balance changes.
            amount = Integer.valueOf(args[0]);
        } catch (NumberFormatException e) {
            player.sendMessage("Not an integer");

            return;
        }

        // Unlike the faction setters in this package, this change is not queued to the save
        // thread.
        factionPlayer.setMoney(factionPlayer.getMoney() + amount);

        player.sendMessage("Money updated to " + factionPlayer.getMoney());
    }

    public int minargs() {
        return 1;
    }
}

/*
 * Replaces a named faction's money with a whole number given as the second argument, queues the
 * faction for saving, and confirms the amount. DupeMoneyCommand adds to the running player's own
 * balance; this command sets a faction's balance outright.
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

public class SetMoneyCommand extends Command {

    public SetMoneyCommand() {
        super("setmoney");

        CommandUtils.registerPermission("popura.admin.setmoney", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.setmoney"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        Faction faction = factionDataManager.getFaction(args[0]);

        if (faction != null) {
            int money = 0;

            try {
                // Integer.valueOf rejects decimals and values beyond the int range, such as
                // 2147483648. Either ends the command with the not-an-integer message before
                // anything changes.
                money = Integer.valueOf(args[1]);
            } catch (NumberFormatException e) {
                player.sendMessage("Not an integer");

                return;
            }

            // No lower bound is applied, so a negative amount is stored as given.
            faction.setMoney(money);

            PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);

            player.sendMessage("Money changed to " + money);
        } else {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_FOUND");
        }
    }

    public int minargs() {
        // The two arguments are the faction name and the amount.
        return 2;
    }
}

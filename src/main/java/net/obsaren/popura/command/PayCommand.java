/*
 * Moves money from the sender to an online player. The amount is a whole number or "all" for the
 * full balance; paying oneself does nothing and shows no message. Both balances change in memory
 * first, then both records are saved in an async task.
 */
package net.obsaren.popura.command;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class PayCommand extends Command
{
    public PayCommand() {
        super("pay");
    }

    @Override
    public void proccess(final Player player, String[] args) {
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "MONEY_PAY_MUST_BE_ONLINE");
            return;
        }
        if (target.getUniqueId().equals(player.getUniqueId())) {
            return;
        }
        final FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
        long amount = 0;
        // "all" matches in any case; with a zero balance it gives 0 and is refused by the check
        // below.
        if (args[1].equalsIgnoreCase("all")) {
            amount = factionPlayer.getMoney();
        } else {
            try {
                // Integer.valueOf throws NumberFormatException, a subclass of
                // IllegalArgumentException, so text and values outside int range land in the
                // catch.
                amount = Integer.valueOf(args[1]);
            } catch (IllegalArgumentException e) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "COMMAND_INVALID_INTEGER");
                return;
            }
        }

        if (amount <= 0) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "COMMAND_INVLID_NEGATIVE_INTEGER");
            return;
        }

        // Example: with a balance of 100, "/pay Bob 40" passes and leaves 60 for the sender and
        // adds 40 to the target, while 150 is refused here.
        if (factionPlayer.getMoney() < amount) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "MONEY_PAY_INSUFFICIENT");
            return;
        }

        final FactionPlayer targetFPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(target);

        factionPlayer.setMoney(factionPlayer.getMoney() - amount);
        targetFPlayer.setMoney(targetFPlayer.getMoney() + amount);

        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "MONEY_PAY_SENT", String.valueOf(amount), targetFPlayer);
        SyuuCommon.getInstance().getTranslation().sendLocalizedText(target, "MONEY_PAY_RECIEVED", String.valueOf(amount), factionPlayer);

        // Saving runs off the main thread after the balances and messages are already done.
        new BukkitRunnable() {
            @Override
            public void run() {
                PopuraPlugin.getInstance().getPopura().getFactionDataManager().save(player, factionPlayer);
                PopuraPlugin.getInstance().getPopura().getFactionDataManager().save(player, targetFPlayer);
            }
        }.runTaskAsynchronously(PopuraPlugin.getInstance());
        
    }

    @Override
    public int minargs() {
        return 2;
    }
}

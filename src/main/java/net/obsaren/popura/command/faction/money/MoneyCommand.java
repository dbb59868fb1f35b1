/*
 * Groups the deposit and withdraw subcommands under one command. When run itself, it sends the
 * money help text followed by the sender's balance, both built from their faction-player record.
 */
package net.obsaren.popura.command.faction.money;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.entity.Player;

public class MoneyCommand extends Command{
	
	public MoneyCommand(){
		super("money");
		
		addAllias("m");
		
		// Deposit and withdraw are registered as children of this command.
		addSubCommand(new DepositCommand());
		addSubCommand(new WithdrawCommand());
	}

	@Override
	public void proccess(Player player, String[] args) {

		FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
		SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_MONEY_HELP", factionPlayer);
		SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "ECONOMY_BALANCE", factionPlayer);
		
	}

}

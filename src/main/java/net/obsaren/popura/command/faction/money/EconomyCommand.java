/*
 * Shows the sender their balance by sending the ECONOMY_BALANCE text with their faction-player
 * record as its argument. It adds no faction condition and registers four aliases.
 */
package net.obsaren.popura.command.faction.money;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.entity.Player;

public class EconomyCommand extends Command{

	public EconomyCommand() {
		super("economy");
		
		addAllias("eco");
		addAllias("money");
		addAllias("balance");
		addAllias("bal");		
	}

	@Override
	public void proccess(Player player, String[] args) {
		FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
		
		SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "ECONOMY_BALANCE", factionPlayer);
	}
	
	

}

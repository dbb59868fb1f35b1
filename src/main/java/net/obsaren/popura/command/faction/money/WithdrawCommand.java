/*
 * Moves money from the sender's faction balance into their personal balance, for senders who pass
 * the officer condition. It parses and checks the amount, updates both balances in memory, and
 * then saves both records in a background task.
 */
package net.obsaren.popura.command.faction.money;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class WithdrawCommand extends Command{
	
	public WithdrawCommand() {
		super("withdraw");
		
		addAllias("w");
		
		addCondition(new MustBeInFactionAndOfficer());
	}
	
	

	@Override
	public void proccess(final Player player, String[] args) {
		if(args.length <= 0){
			player.sendMessage("You did not specify an amount");
			return;
		}
		
		final FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
		final Faction faction = factionPlayer.getFaction();
		long amount = 0;
		if(args[0].equalsIgnoreCase("all")){
			// "all" takes the whole faction balance, so a faction holding 200 gives the player
			// 200.
			amount = faction.getMoney();			
		}else{
			try{
				amount = Integer.valueOf(args[0]);
			}catch(IllegalArgumentException e){
				player.sendMessage("not valid integer");
				return;
			}
		}
		
		// Zero and negative amounts stop here, and so does "all" on an empty faction balance.
		if(amount <= 0){
			player.sendMessage("must be positive");
			return;
		}
		
		// With 200 in the faction, a request for 250 fails here and nothing changes.
		if(faction.getMoney() < amount){
			player.sendMessage("not enough money");
			return;
		}
		
		factionPlayer.setMoney(factionPlayer.getMoney() + amount);
		faction.setMoney(faction.getMoney() - amount);		
		SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_MONEY_WITHDRAW", String.valueOf(amount));
		
		new BukkitRunnable() {
			@Override
			public void run() {
				PopuraPlugin.getInstance().getPopura().getFactionDataManager().save(player, factionPlayer);
				PopuraPlugin.getInstance().getPopura().getFactionDataManager().save(faction);				
			}
		}.runTaskAsynchronously(PopuraPlugin.getInstance());
		
	}

}

/*
 * Moves money from the sender's personal balance into their faction's balance. The amount is
 * parsed and checked, and both in-memory balances are updated on the calling thread. Both records
 * are then saved in a background task.
 */
package net.obsaren.popura.command.faction.money;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFaction;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class DepositCommand extends Command{
	
	public DepositCommand() {
		super("deposit");
		
		addAllias("d");
		
		addCondition(new MustBeInFaction());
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
		// "all" deposits the whole personal balance, so a player holding 50 deposits 50.
		if(args[0].equalsIgnoreCase("all")){
			amount = factionPlayer.getMoney();			
		}else{
			try{
				// Integer.valueOf throws NumberFormatException, a subclass of
				// IllegalArgumentException, for non-numeric text or values outside int range, so
				// those inputs end here.
				amount = Integer.valueOf(args[0]);
			}catch(IllegalArgumentException e){
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "COMMAND_INVALID_INTEGER");
				return;
			}
		}
		
		// Zero is rejected too, including "all" on an empty balance.
		if(amount <= 0){
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "COMMAND_INVLID_NEGATIVE_INTEGER");
			return;
		}
		
		if(factionPlayer.getMoney() < amount){
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "SHOP_NOT_ENOUGH");
			return;
		}
		
		factionPlayer.setMoney(factionPlayer.getMoney() - amount);
		faction.setMoney(faction.getMoney() + amount);		
		SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_MONEY_DEPOSIT", String.valueOf(amount));
		
		// Saving runs asynchronously, player record first and then the faction, after both
		// balances have already changed in memory.
		new BukkitRunnable() {
			@Override
			public void run() {
				PopuraPlugin.getInstance().getPopura().getFactionDataManager().save(player, factionPlayer);
				PopuraPlugin.getInstance().getPopura().getFactionDataManager().save(faction);				
			}
		}.runTaskAsynchronously(PopuraPlugin.getInstance());
		
	}
	
	
	
}

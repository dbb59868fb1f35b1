/*
 * Routes player chat through three handlers on the same event, which Bukkit runs in priority order
 * LOWEST, LOW, MONITOR. The LOWEST handler diverts faction and ally chat and cancels the event,
 * and ignoreCancelled then keeps the later two from running. The LOW handler builds the format
 * with the sender's faction name, and the MONITOR handler sends the formatted line to each
 * recipient itself before cancelling. A leading "!" forces a message into global chat whatever the
 * chat mode.
 */
package net.obsaren.popura.listener;

import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.ChatMode;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
	
	@EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
	public void onAsyncPlayerChatMonitor(AsyncPlayerChatEvent event){
		FactionPlayer senderPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(event.getPlayer());
		// Each recipient gets a separate copy of the line so the faction tag can be coloured by
		// that recipient's relation to the sender.
		for (Player player : event.getRecipients()) {
			if(PopuraPlugin.getInstance().getPopura().getPopuraConfig().isRelationColorInGlobal()){
				ChatColor relationColor = null;
				FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);
				
				if(senderPlayer.getFaction() != null){
					// This compares references, so green needs both players to resolve to the same
					// Faction instance.
					if(senderPlayer.getFaction() == factionPlayer.getFaction()){
						relationColor = ChatColor.GREEN;
					}
				}
				
				if(senderPlayer.getFaction() != null && factionPlayer.getFaction() != null){
					// This check runs after the green case, so an ally match overwrites green with
					// purple.
					if(senderPlayer.getFaction().getAllies().contains(factionPlayer.getFaction())){
						relationColor = ChatColor.LIGHT_PURPLE;
					}
				}
				
				String format = event.getFormat();
				if(senderPlayer.getFaction() != null){
					// With a faction named Red and the format "[Red] %s: %s", an ally recipient
					// sees the tag in purple followed by white. With no relation, only the
					// trailing white is added.
					format = format.replace("[" + senderPlayer.getFaction().getName() + "]", (relationColor == null ? "" : relationColor) + "[" + senderPlayer.getFaction().getName() + "]" + ChatColor.WHITE);
				}
				player.sendMessage(String.format(format, event.getPlayer().getName(), event.getMessage()));
			}else{
				player.sendMessage(String.format(event.getFormat(), event.getPlayer().getName(), event.getMessage()));
			}
		}
		// Cancelling after the manual sends keeps the server from broadcasting the message a
		// second time.
		event.setCancelled(true);
		System.out.println("[Chat]" + event.getPlayer().getName() + ":" + event.getMessage());
	}
	
	@EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
	public void onAsyncPlayerChatLowest(AsyncPlayerChatEvent event){
		// Prefixed messages skip faction and ally routing here. The LOW handler then strips the
		// prefix, turning "!hi" into "hi".
		if(event.getMessage().startsWith("!")) return;
		
		FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(event.getPlayer());
		if(factionPlayer.getFaction() != null){
			if(factionPlayer.getChatMode() == ChatMode.FACTION){
				event.setCancelled(true);
				factionPlayer.getFaction().sendMessage(ChatColor.GREEN + PopuraPlugin.getInstance().getPopura().getPopuraConfig().getFactionChatPrefix() + "[" + factionPlayer.getFaction().getName() + "] " + ChatColor.WHITE + event.getPlayer().getDisplayName() + ": " + ChatColor.GREEN + event.getMessage());
			}else if(factionPlayer.getChatMode() == ChatMode.ALLY){
				event.setCancelled(true);
				factionPlayer.getFaction().sendMessage(ChatColor.LIGHT_PURPLE + "[" + factionPlayer.getFaction().getName() + "] " + ChatColor.GREEN + event.getPlayer().getDisplayName() + ": " + ChatColor.LIGHT_PURPLE + event.getMessage());
				for (Faction faction : factionPlayer.getFaction().getAllies()) {
					faction.sendMessage(ChatColor.LIGHT_PURPLE + "[" + factionPlayer.getFaction().getName() + "] " + ChatColor.LIGHT_PURPLE + event.getPlayer().getDisplayName() + ": " + ChatColor.LIGHT_PURPLE + event.getMessage());
				}
			}
		}
	}
	
	@EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
	public void onAsyncPlayerChatNormal(AsyncPlayerChatEvent event){
		FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(event.getPlayer());
		
		String factionName = "-";
		
		if(factionPlayer.getFaction() != null){
			// Non-global chat without a prefix is left unformatted here. Players with no faction
			// always get global formatting, with "-" as the faction name.
			if(factionPlayer.getChatMode() != ChatMode.GLOBAL && !event.getMessage().startsWith("!")) return;
			factionName = factionPlayer.getFaction().getName();
		}
		
		if(event.getMessage().startsWith("!")){
			event.setMessage(event.getMessage().substring(1, event.getMessage().length()));
		}
		
		// The configured format's own %s takes the faction name. The appended %s pair is left for
		// the sender name and the message, which the MONITOR handler fills in.
		event.setFormat(String.format(PopuraPlugin.getInstance().getPopura().getPopuraConfig().getChatFormat(), factionName) + ChatColor.WHITE  + "%s" + ChatColor.WHITE+ ": %s");
	}

}

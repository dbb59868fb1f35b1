/*
 * Feeds a CombatTagManager from game events. Player-versus-player hits tag players, death and
 * respawn clear the tag, and a countdown line is added to the scoreboard before each render. The
 * manager holds all timing and the on-attack and on-damage switches; this listener only picks who
 * gets tagged. It sends COMBAT_TAGGED when a player becomes tagged. Damage runs at MONITOR with
 * ignoreCancelled, so hits already cancelled, such as those stopped by SafeZoneListener at LOW,
 * never tag anyone.
 */
package net.obsaren.popura.combattag;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.event.ScoreboardPreRenderEvent;
import net.obsaren.common.utils.MilliToSecondFormatter;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class CombatTagListener implements Listener{
	
	private CombatTagManager tag;
	
	public CombatTagListener(CombatTagManager tag){
		this.tag = tag;
	}
	
	@EventHandler
	public void onRespawn(PlayerRespawnEvent e){
		// A tag is cleared both on death and on respawn, so a respawned player never starts with a
		// leftover timer.
		tag.untag(e.getPlayer());
	}
	
	@EventHandler
	public void onScoreboardPreRenderEvent(ScoreboardPreRenderEvent e){
		// skipScoreboard turns off the countdown line while tagging itself keeps working.
		if(tag.skipScoreboard){
			return;
		}
		if(tag.isCombatTagActive(e.getPlayer())){
			// The remaining milliseconds are shown through MilliToSecondFormatter.
			e.addText(ChatColor.GRAY.toString() + ChatColor.BOLD + "CombatTag: " + ChatColor.DARK_AQUA + MilliToSecondFormatter.format(tag.getMillisecondLeft(e.getPlayer())));
		}
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e){
		tag.untag(e.getEntity());
	}
	
	@EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
	public void onEntityDamage(EntityDamageByEntityEvent e){
		if(e.getEntity() instanceof Player){
			Player damaged = (Player) e.getEntity();
			if(e.getDamager() instanceof Player){
				Player damager = (Player) e.getDamager();
				if(tag.isTagOnAttack()){
					// The active check comes before applyAttack, so the message is sent only when
					// a player goes from untagged to tagged; hits during an active tag send
					// nothing.
					if(!tag.isCombatTagActive(damager)){
						SyuuCommon.getInstance().getTranslation().sendLocalizedText(damager, "COMBAT_TAGGED", tag.getTagSecondAttack());
					}
					tag.applyAttack(damager);
				}
				if(tag.isTagOnDamage()){
					if(!tag.isCombatTagActive(damaged)){
						SyuuCommon.getInstance().getTranslation().sendLocalizedText(damaged, "COMBAT_TAGGED", tag.getTagSecondDamage());
					}
					tag.applyDamage(damaged);
				}
			}else if(e.getDamager() instanceof Projectile){
				Projectile proj = (Projectile) e.getDamager();
				if((proj.getShooter() instanceof Player)){
					Player damager = (Player) proj.getShooter();
					// Shooting yourself with your own projectile does not tag you.
					if(damager != damaged){
						if(tag.isTagOnDamage()){
							if(!tag.isCombatTagActive(damaged)){
								SyuuCommon.getInstance().getTranslation().sendLocalizedText(damaged, "COMBAT_TAGGED", tag.getTagSecondDamage());
							}
							tag.applyDamage(damaged);
						}
						if(tag.isTagOnAttack()){
							if(!tag.isCombatTagActive(damager)){
								SyuuCommon.getInstance().getTranslation().sendLocalizedText(damager, "COMBAT_TAGGED", tag.getTagSecondAttack());
							}
							tag.applyAttack(damager);
						}
					}
				}
			}
		}
	}
	
}

/*
 * Teleports a faction member to their faction's home. Inside a safezone claim the teleport is
 * immediate; anywhere else it follows a warm-up that movement, damage or holding a bow cancels.
 * Before either, the faction needs a claimed region with a home, and use is refused inside certain
 * foreign claims and, when configured, in the End. During the warm-up the fhoming map marks the
 * player, and every exit path of the repeating task removes that entry again.
 */
package net.obsaren.popura.command.faction;

import com.google.common.collect.Maps;

import java.util.Map;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.claim.Position2D;
import net.obsaren.popura.command.condition.MustBeInFaction;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionType;
import net.obsaren.popura.faction.bean.ClaimedRegion;
import net.obsaren.popura.faction.bean.ClaimedRegionHome;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class HomeCommand extends Command {

	/**
	 * Shared instance. Its fhoming map is the one its getFHomingUntil reads, and any separately
	 * constructed HomeCommand keeps a map of its own.
	 */
	public static HomeCommand INSTANCE = new HomeCommand();
	
	/**
	 * Maps each warming-up player to the epoch-millisecond time the warm-up is due to end. A
	 * present key also blocks starting a second warm-up.
	 */
	private Map<Player, Long> fhoming = Maps.newHashMap();

	/**
	 * Returns the stored deadline, or 0 when no warm-up is running for the player.
	 */
	public long getFHomingUntil(Player player) {
		if(!fhoming.containsKey(player)) {
			return 0L;
		}
		return fhoming.get(player);
	}
	
	public HomeCommand() {
		super("home");
		addAllias("hq");
		addCondition(new MustBeInFaction());
	}
	
	@Override
	public void proccess(Player player, String[] args) {
		FactionDataManager fdm = PopuraPlugin.getPlugin(PopuraPlugin.class).getPopura().getFactionDataManager();
		
		FactionPlayer fp = fdm.getPlayer(player);
		Faction faction = fp.getFaction();
		
		Location loc = player.getLocation();
		Position2D position = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
		
		ClaimedRegion claim = fdm.getClaimedRegionAt(position);
		
		if (faction.getClaimedRegion() == null || faction.getClaimedRegion().getHome() == null) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_MISSING");
			return;
		}
		
		// Denied when standing in a claim owned by another faction whose type is NORMAL, or whose
		// name matches SafeWarZone or NESafeWarZone ignoring case. Unclaimed land and the player's
		// own claim pass.
		if (claim != null && claim.getOwner() != faction
				&& (claim.getOwner().getFactionType() == FactionType.NORMAL
				|| claim.getOwner().getName().equalsIgnoreCase("SafeWarZone")
				|| claim.getOwner().getName().equalsIgnoreCase("NESafeWarZone"))) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_HOME_DENIED");
			return;
		}
		
		if (PopuraPlugin.getInstance().getPopura().getPopuraConfig().isDisallowHomeInEnd() && player.getWorld().getEnvironment() == World.Environment.THE_END) {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_HOME_DENIED");
			return;
		}
		
		ClaimedRegionHome home = faction.getClaimedRegion().getHome();
		
		// A safezone claim skips the warm-up and the fhoming entry. It also teleports to the raw
		// home coordinates, without the half-block centring used after the warm-up.
		if (claim != null && claim.getOwner().getFactionType() == FactionType.SAFEZONE) {
			player.teleport(new Location(Bukkit.getWorld(home.getWorld()), home.getX(), home.getY(), home.getZ()));
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_HOME_TELEPORTED");
			return;
		}	
		
		if (faction.getClaimedRegion() != null) {
			
			if (faction.getClaimedRegion().getHome() != null) {
				
				if (fhoming.containsKey(player)) {
					SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_HOME_DOING");
					return;
				}
				
				// The deadline is 10,000 ms ahead, matching the ten one-second runs of the task
				// below.
				fhoming.put(player, System.currentTimeMillis() + 10_000);
				final Location location = player.getLocation();
				// Captured once, so any later loss of health cancels while healing does not.
				final double health =player.getHealth(); 
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_HOME_TELEPORTING");
				
				new BukkitRunnable() {

					// Counts down by one per run. With a 20-tick delay and period the first run
					// comes after about a second, and the tenth run reaches 0 and teleports,
					// roughly ten seconds in.
					int ticks = 10;
					
					@Override
					public void run() {
						
						if(ticks > 0) {
							ticks--;
						}
					
						if(player.getItemInHand() != null && player.getItemInHand().getType() == Material.BOW) {
							player.sendMessage(ChatColor.RED + "Holding a bow has cancelled your /f home");
							cancel();
							fhoming.remove(player);
							return;
						}
						
						final Location now = player.getLocation();
						
						// Compares block coordinates only, so looking around or moving within the
						// same block does not cancel.
						if(!player.isOnline() || player.getHealth() < health || now.getBlockX() != location.getBlockX() || now.getBlockY() != location.getBlockY() || location.getBlockZ() != now.getBlockZ() ) {
							SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_HOME_CANCEL");
							cancel();
							fhoming.remove(player);
							return;
						}
						
						if(ticks <= 0) {
							player.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 40, 100));
							// Removes each projectile in the player's current world that this
							// player shot, before the teleport.
							for(Entity entity : player.getWorld().getEntities()) {
								 if(entity instanceof Projectile) {
									Projectile proj = (Projectile) entity;
									if(proj.getShooter() == player) {
										proj.remove();
									}
								}
							}
							player.setFallDistance(0f);
							// Adds 0.5 on X and Z to land in the centre of the home block.
							player.teleport(new Location(Bukkit.getWorld(home.getWorld()), home.getX() + 0.5, home.getY(), home.getZ() + 0.5));
							SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_HOME_TELEPORTED");
							fhoming.remove(player);
							cancel();
						}
						
						
					}
					
				}.runTaskTimer(PopuraPlugin.getInstance(), 20, 20);
			} else {
				SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_HOME_NOT_SET");
			}	
		} else {
			SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_MISSING");
		}		
	}

}

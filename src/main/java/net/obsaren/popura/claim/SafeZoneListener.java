/*
 * Keeps regions owned by a SAFEZONE faction free of combat, hostile mobs and hunger. Each handler
 * reduces an entity's location to a Position2D made of the world name and block X and Z, so height
 * is ignored. It asks the plugin's faction data manager for the claimed region there and acts only
 * when a region exists and its owner's type is SAFEZONE. Most handlers cancel the event; the
 * hunger handler refills food instead. Every handler runs at LOW priority, and no state is kept
 * between events.
 */
package net.obsaren.popura.claim;

import net.obsaren.common.SyuuCommon;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionType;
import net.obsaren.popura.faction.bean.ClaimedRegion;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;

public class SafeZoneListener implements Listener{
	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerTeleport(PlayerTeleportEvent e){
		// Only ender pearl teleports are checked, and only their destination, so pearling out of a
		// safe zone is still allowed.
		if(e.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL){
			Location loc = e.getTo();
			Position2D s = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
			ClaimedRegion cr = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(s);
			if(cr != null){
				if(cr.getOwner().getFactionType() == FactionType.SAFEZONE){
					e.setCancelled(true);
					// The player is told why the pearl failed, using the PEARL_DENIED translation
					// key.
					SyuuCommon.getInstance().getTranslation().sendLocalizedText(e.getPlayer(), "PEARL_DENIED");
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onEntitySpawn(EntitySpawnEvent e){
		// Only Monster entities are blocked, so passive mobs still spawn inside safe zones.
		if(e.getEntity() instanceof Monster){
			Location loc = e.getEntity().getLocation();
			Position2D s = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
			ClaimedRegion cr = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(s);
			if(cr != null){
				if(cr.getOwner().getFactionType() == FactionType.SAFEZONE){
					e.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onFoodLevelChange(FoodLevelChangeEvent e){
		if(e.getEntity() instanceof Player){
			Location loc = e.getEntity().getLocation();
			Position2D s = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
			ClaimedRegion cr = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(s);
			if(cr != null){
				if(cr.getOwner().getFactionType() == FactionType.SAFEZONE){
					// The event is not cancelled; the food level is forced to the maximum of 20
					// and saturation to 10, so a player who walks in hungry is refilled at the
					// next food change.
					e.setFoodLevel(20);
					((Player) e.getEntity()).setSaturation(10);
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onVehicleDestroy(VehicleDestroyEvent e){
		// The vehicle's own position is checked for every vehicle, whoever or whatever is
		// destroying it.
		Location loc = e.getVehicle().getLocation();
		Position2D s = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
		ClaimedRegion cr = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(s);
		if(cr != null){
			if(cr.getOwner().getFactionType() == FactionType.SAFEZONE){
				e.setCancelled(true);
			}
		}
	}
	
	/**
	 * LOW, like the other handlers here, so the damage is cancelled before later listeners and
	 * MONITOR ones see it.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onEntityDamage(EntityDamageEvent e){
		// Players, villagers and non-pig vehicles each repeat the same region lookup; other
		// entities such as animals can still be hurt in a safe zone.
		if(e.getEntity() instanceof Player){
			Location loc = e.getEntity().getLocation();
			Position2D s = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
			ClaimedRegion cr = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(s);
			if(cr != null){
				if(cr.getOwner().getFactionType() == FactionType.SAFEZONE){
					e.setCancelled(true);
				}
			}
		}else if(e.getEntity() instanceof Villager){
			Location loc = e.getEntity().getLocation();
			Position2D s = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
			ClaimedRegion cr = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(s);
			if(cr != null){
				if(cr.getOwner().getFactionType() == FactionType.SAFEZONE){
					e.setCancelled(true);
				}
			}
		}else if(e.getEntity() instanceof Vehicle && !(e.getEntity() instanceof Pig)){
			Location loc = e.getEntity().getLocation();
			Position2D s = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
			ClaimedRegion cr = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(s);
			if(cr != null){
				if(cr.getOwner().getFactionType() == FactionType.SAFEZONE){
					e.setCancelled(true);
				}
			}  
		}
	}
	
	@EventHandler(priority = EventPriority.LOW)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e){
		// A hit counts as PvP only when both sides resolve to players, including a player who
		// fired the projectile.
		Player damaged = getPlayer(e.getEntity());
		Player damager = getPlayer(e.getDamager());
		if(damaged != null && damager != null){
			 
			// Both positions are checked, so a hit is cancelled if either the victim or the
			// attacker stands in a safe zone. For example, an archer inside the zone shooting a
			// player outside it is stopped by the second check.
			Location loc = damaged.getLocation();
			Position2D s = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
			ClaimedRegion cr = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(s);
			if(cr != null){
				if(cr.getOwner().getFactionType() == FactionType.SAFEZONE){
					e.setCancelled(true);
				}
			}
			// The locals are reused for the attacker; a second cancel on an already cancelled
			// event changes nothing.
			loc = damager.getLocation();
			s = new Position2D(loc.getWorld().getName(), loc.getBlockX(), loc.getBlockZ());
			cr = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getClaimedRegionAt(s);
			if(cr != null){
				if(cr.getOwner().getFactionType() == FactionType.SAFEZONE){
					e.setCancelled(true);
				}
			}
    	}
	}
	
	 /**
	  * Returns the entity itself if it is a player, or a projectile's shooter when that shooter is
	  * a player; returns null for anything else, such as mob or dispenser projectiles.
	  */
	 private Player getPlayer(Entity damager) {
	        if (damager instanceof Player) {
	            return (Player) damager;
	        } else if (damager instanceof Projectile) {
	            Projectile proj = (Projectile) damager;
	            if ((proj.getShooter() instanceof Player) && proj.getShooter() != damager) {
	                return (Player) proj.getShooter();
	            }
	        }
	        return null;
	 }
}

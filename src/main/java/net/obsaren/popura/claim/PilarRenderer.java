/*
 * Shows each player fake pillar columns at stored 2D positions by sending client-side block
 * changes for heights 0 to 127, and tracks per player which columns are shown. addAndRender
 * records positions and paints empty blocks; unRender resends the real blocks and forgets the
 * player. A repeating task, started by init, checks every tick whether a tracked player has air
 * below them inside or next to a column. If so, and no real neighbouring block could hold them, it
 * teleports them to the last location recorded on solid ground. Both maps are weakly keyed by
 * player.
 */
package net.obsaren.popura.claim;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class PilarRenderer {
	/**
	 * Palette that getMapMaterial cycles through; the trailing comma adds no element, so there are
	 * ten entries.
	 */
	private Material[] mapBlocks = {Material.DIAMOND_ORE,Material.EMERALD_ORE,
			Material.REDSTONE_ORE,
			Material.BOOKSHELF,
			Material.WOOD,
			Material.DIAMOND_BLOCK,
			Material.REDSTONE_BLOCK,
			Material.EMERALD_BLOCK,
			Material.IRON_BLOCK,
			Material.COAL_BLOCK,
			
			};
	/**
	 * Columns rendered per player; isRenderActive and the task test only key presence, so an empty
	 * set still counts as active.
	 */
	private WeakHashMap<Player,Set<Position2D>> map = new WeakHashMap<Player,Set<Position2D>>();
	/**
	 * Teleport target, stored only while the player stands on a non-air block away from any
	 * pillar.
	 */
	private WeakHashMap<Player,Location> lastValidLocation = new WeakHashMap<Player,Location>();
	
	public PilarRenderer(){
		
	}
	 
	
	public void init(JavaPlugin plugin){
		// Runs every tick, with the first run one tick after scheduling.
		new PilarTask(this).runTaskTimer(plugin, 1, 1);
	}
	
	public boolean isRenderActive(Player p){
		return map.containsKey(p);	
	}
	public void addAndRender(Player p,Material type,Position2D...positions){
		if(!map.containsKey(p)){
			map.put(p,new HashSet<Position2D>());
		}
		// One Location is reused for every block; only its coordinates change.
		Location location = new Location(p.getWorld(), 0d, 0d, 0d);
		for(Position2D position2D : positions){
			// Positions in another world than the player's are dropped, not stored.
			if(position2D.getWorld().equals(p.getWorld().getName())){
				map.get(p).add(position2D);
				for(int i=0;i<128;i++){
				
				
					location.setX(position2D.getX());
					location.setY(i);
					location.setZ(position2D.getZ());
					Block block = location.getBlock();
					
					if(block.isEmpty()){
						// Heights 0, 4, 8 and so on get the given type, the rest glass; only
						// blocks empty on the server are replaced, so real blocks stay visible.
						p.sendBlockChange(location,(i%4==0 ? type: Material.GLASS),(byte)0);
					}
				}
			}
		}
	}
	public void unRender(Player p){
		if(map.containsKey(p)){
			Location location = new Location(p.getWorld(), 0d, 0d, 0d);
			
			for(Position2D position2D : map.get(p)){
				for(int i=0;i<128;i++){
					if(position2D.getWorld().equals(p.getWorld().getName())){
						location.setX(position2D.getX());
						location.setY(i);
						location.setZ(position2D.getZ());
						Block block = location.getBlock();
						// Resends the server's real type and data; columns in another world are
						// skipped here but still forgotten by the remove below.
						p.sendBlockChange(location, block.getType(), (byte) block.getData());
					}
				}	
			}
			map.remove(p);
		}
	}
	
	public Material getMapMaterial(int index){
		// Each pass subtracts the length, so with the 10 materials index 12 becomes 2, and 9
		// stays 9. A negative index is not handled.
		while(index >= mapBlocks.length){
			index-=mapBlocks.length;
		}
		return mapBlocks[index];
	}
	
	public Material getClaimPillarMaterial(){
		
		return Material.EMERALD;
	}
	// Moves players back to their last valid location when they stand on a client-side pillar block
	class PilarTask extends BukkitRunnable{
		final PilarRenderer renderer;
		PilarTask(PilarRenderer renderer) {
			this.renderer = renderer;
		}
		@Override
		public void run() {
			for(Player p : Bukkit.getOnlinePlayers()){				
				Set<Position2D> blocks = renderer.map.get(p);
				if(blocks!=null){
					// The block under the player's feet.
					Block block = p.getLocation().getBlock().getRelative(BlockFace.DOWN);
					Block glassBlock = null;
					boolean isGlitching = false;
					
					// One Position2D is moved to probe the own column, then x+1, x-1, z+1, z-1;
					// with x=5 it tries 5, 6, 4, then 5 with z+1 and z-1, and the first hit sets
					// glassBlock.
					Position2D pos = new Position2D(block.getWorld().getName(),block.getX(),block.getZ());
					if(blocks.contains(pos)){
						isGlitching = true;
						glassBlock = block;
					}else{
						pos.setX(pos.getX()+1);
						if(blocks.contains(pos)){
							isGlitching = true;
							glassBlock = block.getRelative(1, 0, 0);
						}else{
							pos.setX(pos.getX()-2);
							if(blocks.contains(pos)){
								isGlitching = true;
								glassBlock = block.getRelative(-1, 0, 0);
							}else{
								pos.setX(pos.getX()+1);
								pos.setZ(pos.getZ()+1);	
								if(blocks.contains(pos)){
									isGlitching = true;
									glassBlock = block.getRelative(0, 0, 1);
								}else{
									pos.setZ(pos.getZ()-2);	
									if(blocks.contains(pos)){
										isGlitching = true;
										glassBlock = block.getRelative(0, 0, -1);
									}			
								}
							}
						}
					}
					// Acts only when the player stands still on ground with air directly below.
					if(isGlitching && p.getFallDistance()==0 && p.isOnGround() && block.getType()==Material.AIR){
						
						if(glassBlock.getRelative(BlockFace.NORTH).isEmpty() 
								&& glassBlock.getRelative(BlockFace.SOUTH).isEmpty() 
								&& glassBlock.getRelative(BlockFace.EAST).isEmpty() 
								&& glassBlock.getRelative(BlockFace.WEST).isEmpty()){//check if player has a place to land on
							
								if(renderer.lastValidLocation.containsKey(p)){
									p.teleport(renderer.lastValidLocation.get(p));
								}
						}
					}else{
						if(!isGlitching){
							if(block.getType()!=Material.AIR && p.getFallDistance()==0){
								renderer.lastValidLocation.put(p, p.getLocation());
							}
						}
					}
				}
			} 
			
		}
		
	}
}

/*
 * Bukkit event that carries a raw shop input string, on which listeners can set the resolved item
 * stack. The item stack stays null until a listener sets it.
 */
package net.obsaren.popura.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class ShopParseEvent extends Event{
	
	/**
	 * Shared by every instance, and Bukkit looks it up through the static getHandlerList.
	 */
	private static final HandlerList handlers = new HandlerList();
	
	private String input;
	private ItemStack itemStack;

	public ShopParseEvent(String input) {
		this.input = input;
	}
	
	public static HandlerList getHandlerList() {
        return handlers;
    }
	
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public String getInput() {
		return input;
	}
	
	public ItemStack getItemStack() {
		return itemStack;
	}
	
	public void setItemStack(ItemStack itemStack) {
		this.itemStack = itemStack;
	}

}

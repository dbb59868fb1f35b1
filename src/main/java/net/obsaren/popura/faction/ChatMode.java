/*
 * Chat modes that cycle in declaration order.
 */
package net.obsaren.popura.faction;

public enum ChatMode {
	
	GLOBAL,
	FACTION,
	ALLY;
	
	private final static ChatMode[] values = values();
	
	public ChatMode nextChatMode(){
		// For ALLY, (2 + 1) % 3 gives 0, which wraps back to GLOBAL.
		return  values[(ordinal()+1) % values.length];
	}

}

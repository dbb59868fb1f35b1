/*
 * Faction kinds, where every kind except NORMAL counts as a system faction.
 */
package net.obsaren.popura.faction;

public enum FactionType{
	NORMAL,
	SYSTEM,
	WARZONE,
	SAFEZONE;
		
	public boolean isSystem() {
		switch (this) {
		case WARZONE:
		case SAFEZONE:
		case SYSTEM:
			return true;
		case NORMAL:
			return false;
		default:
			throw new AssertionError();
		}
	}
}

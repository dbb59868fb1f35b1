/*
 * Labels for four kinds of per-player data.
 */
package net.obsaren.popura.faction;

public enum PlayerDataType {
	KILLS,
	DEATH,
	MONEY,
	DIAMOND
}

/*
 * Declares jOOQ by-name references to the popura_players table, one row per player. A row holds
 * the player's name and faction membership, chat mode, combat and mining counters, play time,
 * money and a last-leave value. Each constant fixes the Java type jOOQ converts its column to, so
 * code that reads or writes these columns must use matching types.
 */
package net.obsaren.popura.faction.database;

import static net.obsaren.common.shade.org.jooq.impl.DSL.*;

import net.obsaren.common.shade.org.jooq.Field;
import net.obsaren.common.shade.org.jooq.Record;
import net.obsaren.common.shade.org.jooq.Table;

public class PlayerDatabase {

	public static final Table<Record> TABLE = tableByName("popura_players");

	public static final Field<String> UUID = fieldByName(String.class, "uuid");

	/**
	 * The Java name splits the words, but the column is lastknownname with no separator.
	 */
	public static final Field<String> LASTKNOWN_NAME = fieldByName(String.class, "lastknownname");

	public static final Field<String> FACTION = fieldByName(String.class, "faction");

	public static final Field<String> FACTION_ROLE = fieldByName(String.class, "faction_role");

	public static final Field<String> CHAT_MODE = fieldByName(String.class, "chatmode");

	public static final Field<Integer> KILLS = fieldByName(Integer.class, "kills");

	public static final Field<Integer> DEATHS = fieldByName(Integer.class, "deaths");

	public static final Field<Integer> DIAMOND_MINED = fieldByName(Integer.class, "diamond_mined");

	public static final Field<Long> PLAY_TIME = fieldByName(Long.class, "play_time");

	public static final Field<Long> MONEY = fieldByName(Long.class, "money");

	public static final Field<Integer> KOTH_CAP = fieldByName(Integer.class, "koth_cap");

	/**
	 * kd is stored as its own Double column beside kills and deaths, and nothing here keeps it in
	 * step with them.
	 */
	public static final Field<Double> KD = fieldByName(Double.class, "kd");

	public static final Field<Integer> IRON_MINED = fieldByName(Integer.class, "iron_mined");

	public static final Field<Integer> GOLD_MINED = fieldByName(Integer.class, "gold_mined");

	public static final Field<Integer> LAPIS_MINED = fieldByName(Integer.class, "lapis_mined");

	public static final Field<Integer> EMERALD_MINED = fieldByName(Integer.class, "emerald_mined");

	public static final Field<Integer> COAL_MINED = fieldByName(Integer.class, "coal_mined");

	public static final Field<Integer> REDSTONE_MINED = fieldByName(Integer.class, "redstone_mined");

	/**
	 * The constant name says LEFT while the column is last_faction_leave; queries are built from
	 * the column string.
	 */
	public static final Field<Long> LAST_FACTION_LEFT = fieldByName(Long.class, "last_faction_leave");

}

/*
 * Declares jOOQ by-name references for the popura_factions table so faction rows can be read and
 * written with typed fields. A row holds a string uuid and name, a Double DTR, Long columns for
 * frozen_until, money and force_invites, and several string columns.
 */
package net.obsaren.popura.faction.database;

import static net.obsaren.common.shade.org.jooq.impl.DSL.*;

import net.obsaren.common.shade.org.jooq.Field;
import net.obsaren.common.shade.org.jooq.Record;
import net.obsaren.common.shade.org.jooq.Table;

public class FactionDatabase {

	public static final Table<Record> TABLE = tableByName("popura_factions");

	public static final Field<String> UUID = fieldByName(String.class, "uuid");

	public static final Field<String> NAME = fieldByName(String.class, "name");

	public static final Field<Double> DTR = fieldByName(Double.class, "dtr");

	public static final Field<Long> FROZEN_UNTIL = fieldByName(Long.class, "frozen_until");

	public static final Field<Long> MONEY = fieldByName(Long.class, "money");

	public static final Field<String> FACTION_TYPE = fieldByName(String.class, "faction_type");

	public static final Field<Long> FORCE_INVITES = fieldByName(Long.class, "force_invites");

	/**
	 * The constant is singular but the column it names is kicked_players. This column, allies and
	 * ally_invitation are each a single string, so any list they hold has to be encoded in one
	 * text value.
	 */
	public static final Field<String> KICKED_PLAYER = fieldByName(String.class, "kicked_players");

	public static final Field<String> ALLIES = fieldByName(String.class, "allies");

	public static final Field<String> ALLY_INVITATION = fieldByName(String.class, "ally_invitation");

}

/*
 * Declares jOOQ by-name references to the popura_deathbans table: a string uuid key plus two Long
 * columns, live and deathban, the latter exposed under the constant DEATH_BANS.
 */
package net.obsaren.popura.faction.database;

import static net.obsaren.common.shade.org.jooq.impl.DSL.*;

import net.obsaren.common.shade.org.jooq.Field;
import net.obsaren.common.shade.org.jooq.Record;
import net.obsaren.common.shade.org.jooq.Table;

public class DeathbanDatabase {

	public static final Table<Record> TABLE = tableByName("popura_deathbans");

	public static final Field<String> UUID = fieldByName(String.class, "uuid");

	public static final Field<Long> LIVE = fieldByName(Long.class, "live");

	public static final Field<Long> DEATH_BANS = fieldByName(Long.class, "deathban");

}

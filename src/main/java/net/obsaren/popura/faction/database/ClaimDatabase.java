/*
 * Names the popura_claims table and its typed columns as jOOQ references built by name, so queries
 * elsewhere can address claim rows without generated schema classes. Each claim row carries a
 * faction, a world, an integer X/Z rectangle, a priority and a DTR loss value.
 */
package net.obsaren.popura.faction.database;

import static net.obsaren.common.shade.org.jooq.impl.DSL.*;

import net.obsaren.common.shade.org.jooq.Field;
import net.obsaren.common.shade.org.jooq.Record;
import net.obsaren.common.shade.org.jooq.Table;

public class ClaimDatabase {

	public static final Table<Record> TABLE = tableByName("popura_claims");

	public static final Field<String> UUID = fieldByName(String.class, "uuid");

	public static final Field<String> FACTION = fieldByName(String.class, "faction");

	public static final Field<String> WORLD = fieldByName(String.class, "world");

	/**
	 * The four bounds are separate integer columns, and nothing here enforces that min is below
	 * max.
	 */
	public static final Field<Integer> MIN_X = fieldByName(Integer.class, "minX");

	public static final Field<Integer> MIN_Z = fieldByName(Integer.class, "minZ");

	public static final Field<Integer> MAX_X = fieldByName(Integer.class, "maxX");

	public static final Field<Integer> MAX_Z = fieldByName(Integer.class, "maxZ");

	public static final Field<Integer> PRIORITY = fieldByName(Integer.class, "priority");

	public static final Field<Double> DTR_LOSS = fieldByName(Double.class, "dtr_loss");

}

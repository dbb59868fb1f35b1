/*
 * Declares jOOQ by-name references to the popura_homes table. Each row is keyed by a string uuid,
 * linked to a claim through a string column, and stores a world name plus integer x, y and z
 * coordinates.
 */
package net.obsaren.popura.faction.database;

import static net.obsaren.common.shade.org.jooq.impl.DSL.*;

import net.obsaren.common.shade.org.jooq.Field;
import net.obsaren.common.shade.org.jooq.Record;
import net.obsaren.common.shade.org.jooq.Table;

public class HomeDatabase {

	public static final Table<Record> TABLE = tableByName("popura_homes");

	public static final Field<String> UUID = fieldByName(String.class, "uuid");

	public static final Field<String> CLAIM = fieldByName(String.class, "claim");

	public static final Field<String> WORLD = fieldByName(String.class, "world");

	public static final Field<Integer> X = fieldByName(Integer.class, "x");

	public static final Field<Integer> Y = fieldByName(Integer.class, "y");

	public static final Field<Integer> Z = fieldByName(Integer.class, "z");

}

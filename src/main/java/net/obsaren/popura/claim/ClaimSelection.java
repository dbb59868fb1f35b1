/*
 * Lombok-generated accessors hold a selection's start and end points; end stays null until set.
 */
package net.obsaren.popura.claim;

import lombok.Data;

@Data
public class ClaimSelection {
	private Position2D begin;
	private Position2D end;
}

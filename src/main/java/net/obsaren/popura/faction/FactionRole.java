/*
 * Faction member ranks, declared from LEADER down to MEMBER.
 */
package net.obsaren.popura.faction;

public enum FactionRole {
	LEADER,
	COLEADER,
	OFFICER,
	MEMBER;
}

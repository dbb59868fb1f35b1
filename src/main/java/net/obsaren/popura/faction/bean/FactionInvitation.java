package net.obsaren.popura.faction.bean;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A pending invitation of a player into a faction. The faction is left out of equals, hashCode and
 * toString, because the faction's own include its invitations and would recurse.
 */
@Data
@AllArgsConstructor
@ToString(exclude = "faction")
@EqualsAndHashCode(exclude = "faction")
public class FactionInvitation {
    private Faction faction;
    /**
     * With the faction excluded, two invitations of the same player compare equal, even from
     * different factions.
     */
    private UUID uuid;
    private String name;
}

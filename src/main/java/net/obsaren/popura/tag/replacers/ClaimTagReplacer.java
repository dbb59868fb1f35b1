/*
 * Renders claim.* tags for a ClaimedRegion from its owning faction, handing nested faction tags to
 * the faction replacer.
 */
package net.obsaren.popura.tag.replacers;

import net.obsaren.popura.faction.FactionType;
import net.obsaren.popura.faction.bean.ClaimedRegion;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.tag.TagDictionary;
import net.obsaren.popura.tag.TagReplacer;

public class ClaimTagReplacer extends TagReplacer {

    @Override
    public String getReplaced(String tag, Object original) {
        if (original == null)
            return "-";

        ClaimedRegion claim = (ClaimedRegion) original;

        // A bare "faction" gives the owner's name, while "faction.dtr" passes "dtr" on to the
        // replacer found for Faction.
        if (tag.startsWith("faction")) {
            Faction faction = claim.getOwner();
            int dot = tag.indexOf(".");

            if (dot == -1)
                return faction.getName();

            TagReplacer secondReplacer = TagDictionary.getInstance().getReplacer(Faction.class);
            return secondReplacer.getReplaced(tag.substring(dot + 1, tag.length()), faction);
        }

        if (tag.startsWith("deathban")) {
            // Only a SAFEZONE owner counts as non-deathban; every other faction type gives
            // "DeathBan".
            boolean deathBan = claim.getOwner().getFactionType() == FactionType.SAFEZONE ? false : true;

            if (deathBan)
                return "DeathBan";
            else
                return "Non DeathBan";
        }

        // Unknown sub-tags are returned as written, so they appear verbatim in the message.
        return tag;
    }

    @Override
    public String getProcessable() {
        return "claim";
    }

    @Override
    public boolean canProcess(Class<?> object) {
        return ClaimedRegion.class.isAssignableFrom(object);
    }


}

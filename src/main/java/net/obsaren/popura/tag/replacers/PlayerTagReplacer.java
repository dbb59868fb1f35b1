/*
 * Renders player.* sub-tags for a FactionPlayer and sends faction.* ones to the replacer that
 * TagDictionary finds for Faction.
 */
package net.obsaren.popura.tag.replacers;

import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;
import net.obsaren.popura.tag.TagDictionary;
import net.obsaren.popura.tag.TagReplacer;

public class PlayerTagReplacer extends TagReplacer {

    @Override
    public String getReplaced(String tag, Object original) {
        // A null argument shows as a dash.
        if (original == null)
            return "-";

        FactionPlayer player = (FactionPlayer) original;
        if (tag.equals("name"))
            return player.getName();

        if (tag.startsWith("faction")) {
            int dot = tag.indexOf(".");
            // Needs both a faction and a dot: "faction.dtr" renders that faction's DTR, while a
            // bare "faction" or a player without a faction gives "-".
            if (player.getFaction() == null || dot == -1) {
                return "-";
            }

            return TagDictionary.getInstance().getReplacer(Faction.class)
                    .getReplaced(tag.substring(dot + 1, tag.length()), player.getFaction());
        }

        if (tag.equals("chatmode"))
            return player.getChatMode().toString();

        if (tag.equals("showregion")) {
            if (player.isShowRegionMessage())
                return "on";
            else
                return "off";
        }

        if (tag.equals("money"))
            return String.valueOf(player.getMoney());

        // Other sub-tags are returned as written.
        return tag;
    }

    @Override
    public String getProcessable() {
        return "player";
    }

    @Override
    public boolean canProcess(Class<?> object) {
        // Also accepts subclasses of FactionPlayer.
        return FactionPlayer.class.isAssignableFrom(object);
    }

}

/*
 * Renders faction.* sub-tags for a Faction as display text. Each sub-tag is tested in turn and the
 * first match returns. Scalar fields are formatted directly. Member lists are split by whether
 * Bukkit currently finds the player online. leader.* is handed to the replacer that TagDictionary
 * finds for FactionPlayer. Member-list prefixes and the kill suffix are read from the plugin
 * config at call time.
 */
package net.obsaren.popura.tag.replacers;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;

import javax.annotation.Nullable;

import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionRole;
import net.obsaren.popura.faction.bean.ClaimedRegionHome;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionInvitation;
import net.obsaren.popura.faction.bean.FactionPlayer;
import net.obsaren.popura.tag.TagDictionary;
import net.obsaren.popura.tag.TagReplacer;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class FactionTagReplacer extends TagReplacer {

    /**
     * Always shows two decimals, so a DTR of 1.5 shows as "1.50" and 2.456 as "2.46".
     */
    private static final DecimalFormat formatter = new DecimalFormat("0.00");
    
    @Override
    public String getReplaced(String tag, Object original) {
        // A null argument, which TagProcessor accepts for any replacer, shows as a dash.
        if (original == null)
            return "-";

        Faction faction = (Faction) original;

        if (tag.equals("name"))
            return faction.getName();

        if (tag.equals("allies")) {
            if (faction.getAllies().isEmpty()) {
                return "This faction has no allies";
            }
            // Lists.transform gives a lazy view that is mapped only as Joiner walks it, so allies
            // A and B give "A, B".
            return Joiner.on(", ").join(Lists.transform(faction.getAllies(), new Function<Faction, String>() {

                @Override
                public String apply(@Nullable Faction ally) {
                    return ally.getName();
                }

            }));
        }
        if (tag.startsWith("leader")) {
            FactionPlayer leader = faction.getLeader();
            // A bare "leader" gives the name, while "leader.name" passes "name" to the
            // FactionPlayer replacer.
            int dot = tag.indexOf(".");

            if (dot == -1)
                return leader.getName();

            TagReplacer secondReplacer = TagDictionary.getInstance().getReplacer(FactionPlayer.class);
            return secondReplacer.getReplaced(tag.substring(dot + 1, tag.length()), leader);

        }

        // Uses startsWith, so any sub-tag that begins with "online" lands here.
        if (tag.startsWith("online")) {
            StringBuilder builder = new StringBuilder();

            boolean first = true;

            for (FactionPlayer player : faction.getPlayers()) {
                // A non-null result from Bukkit.getPlayer means the member is on this server now.
                // The offline list below uses the opposite test, so the two lists split the
                // members between them.
                if (Bukkit.getPlayer(player.getUuid()) != null) {
                    if (first)
                        first = false;
                    else
                        builder.append(", ");
                    String fprefix = "";

                    // Officers get "*" and the leader gets "**" after the configured prefix; other
                    // roles get nothing.
                    if (player.getRole() == FactionRole.OFFICER)
                        fprefix = "*";
                    else if (player.getRole() == FactionRole.LEADER)
                        fprefix = "**";

                    builder.append(PopuraPlugin.getInstance().getPopura().getPopuraConfig().getOnlineTagPrefix() + fprefix
                            + player.getName());

                    // The configured kill format is a String.format pattern that receives the kill
                    // count as a String argument.
                    builder.append(String.format(PopuraPlugin.getInstance().getPopura().getPopuraConfig().getKillTagFormat(),
                            String.valueOf(player.getKill())));
                }
            }

            // Checked after the loop: the builder is empty only when no member was online.
            if (builder.length() <= 0)
                builder.append(ChatColor.GRAY + "No one is online.");

            return builder.toString();
        }

        if (tag.startsWith("offline")) {
            StringBuilder builder = new StringBuilder();

            boolean first = true;

            for (FactionPlayer player : faction.getPlayers()) {
                if (Bukkit.getPlayer(player.getUuid()) == null) {
                    if (first)
                        first = false;
                    else
                        builder.append(", ");
                    String fprefix = "";

                    if (player.getRole() == FactionRole.OFFICER)
                        fprefix = "*";
                    else if (player.getRole() == FactionRole.LEADER)
                        fprefix = "**";

                    builder.append(PopuraPlugin.getInstance().getPopura().getPopuraConfig().getOfflineTagPrefix()
                            + fprefix + player.getName());

                    // Offline kills are shown only when the config enables it; for example, 4
                    // kills appends "[4]".
                    if (PopuraPlugin.getInstance().getPopura().getPopuraConfig().isShowOfflineKill())
                        builder.append("[" + player.getKill() + "]");
                }
            }

            if (builder.length() <= 0)
                builder.append(ChatColor.GRAY + "Everyone is online.");

            return builder.toString();
        }

        if (tag.startsWith("invitations")) {
            StringBuilder builder = new StringBuilder();

            boolean first = true;

            for (FactionInvitation invitation : faction.getInvitation()) {
                if (first)
                    first = false;
                else
                    builder.append(", ");

                builder.append(invitation.getName());
            }

            // With no invitations this yields an empty string, unlike the online and offline
            // lists, which show a gray notice.
            return builder.toString();
        }

        if (tag.equals("allies")) {
            StringBuilder builder = new StringBuilder();

            boolean first = true;

            for (Faction ally : faction.getAllies()) {
                if (first)
                    first = false;
                else
                    builder.append(", ");

                builder.append(ally.getName());
            }

            if (builder.length() <= 0)
                builder.append(ChatColor.GRAY + "None");

            return builder.toString();
        }

        if (tag.equals("dtr"))
            return formatter.format(faction.getDtr());

        if (tag.equals("money"))
            return String.valueOf(faction.getMoney());

        if (tag.equals("forceinvites"))
            return String.valueOf(faction.getForceInvites());

        if (tag.equals("countonline"))
            return String.valueOf(faction.getOnlineMembers().size());

        // Derived from the two counts: 5 members with 2 online gives "3".
        if (tag.equals("countoffline"))
            return String.valueOf(faction.getPlayers().size() - faction.getOnlineMembers().size());

        if (tag.equals("counttotal"))
            return String.valueOf(faction.getPlayers().size());

        if (tag.equals("raidable")) {
            // The colour code is prepended, so the text carries a Bukkit colour prefix before true
            // or false.
            if (faction.isRaidable())
                return ChatColor.GREEN + "true";
            else
                return ChatColor.RED + "false";
        }

        if (tag.equals("dtrfreeze")) {
            if (!faction.isDTRFrozen())
                return "Not Frozen";

            // Shows the time left until getFrozen(), with leading and trailing zero units dropped;
            // for example, 90 seconds reads "1 minute 30 seconds".
            return DurationFormatUtils.formatDurationWords(faction.getFrozen() - System.currentTimeMillis(), true, true);
        }

        if (tag.equals("home")) {
            // A missing claim, or a claim without a home, counts as unset; otherwise only X and Z
            // are shown, joined by a comma.
            if (faction.getClaimedRegion() == null || faction.getClaimedRegion().getHome() == null) {
                return "Not Set";
            } else {
                ClaimedRegionHome home = faction.getClaimedRegion().getHome();
                return home.getX() + ", " + home.getZ();
            }
        }

        // Unrecognised sub-tags come back unchanged.
        return tag;
    }

    @Override
    public String getProcessable() {
        return "faction";
    }

    @Override
    public boolean canProcess(Class<?> object) {
        // Accepts Faction and its subclasses, which is how
        // TagDictionary.getReplacer(Faction.class) finds this replacer.
        return Faction.class.isAssignableFrom(object);
    }


}

/*
 * Reads the plugin's settings from a Bukkit Configuration into fields, once, in the constructor,
 * and answers lookups that depend on faction size, world or player. DTR per member count, DTR loss
 * per world and death-ban length per permission are kept in maps, with a configured default as the
 * fallback. The constructor also registers each death-ban permission node the server does not know
 * yet, and prints every field to standard output. Building one needs PopuraPlugin.getInstance() to
 * be set already, because permission registration goes through it.
 */
package net.obsaren.popura;

import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import net.obsaren.common.utils.Color;

import org.bukkit.World;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class PopuraConfig {

    @Getter
    private long playerReviveCooldown;

    @Getter
    private int maxPlayerPerFac, forceInvites, maxAlly;

    @Getter
    private List<Integer> autoRebootHour;

    @Getter
    private double maxDTR, kickDTRLoss, minFactionDTR;

    /**
     * Fallback loss for worlds with no entry in dtrWorldLoss.
     */
    private double defaultDeathDTR;

    /**
     * Keyed by world name; the "default" key is copied too, since every child of dtr.death-dtr is
     * stored.
     */
    private Map<String, Double> dtrWorldLoss = Maps.newHashMap();

    @Getter
    private double minuteDTR;

    @Getter
    private long dtrFreeze;

    @Getter
    private boolean notifyUnfreeze, allowBackgroundRegen, allowLeaveInClaim;

    @Getter
    private String focusPrefix;

    @Getter
    private boolean showOfflineKill;

    @Getter
    private String killTagFormat, onlineTagPrefix, offlineTagPrefix;

    /**
     * Member count to maximum DTR, filled only from keys named like "5-player" for counts 0 to 99.
     */
    @Getter private Map<Integer, Double> dtrMapping = Maps.newHashMap();

    @Getter
    private double mappingMissingDTR;

    @Getter
    private String chatFormat;
    @Getter private boolean relationColorInGlobal;

    @Getter
    private boolean disallowHomeInEnd, requireForceInvites, useDeathBan;

    @Getter
    private String factionChatPrefix;

    /**
     * In seconds; the constructor overwrites this 3600 default, and getDeathBan converts it to
     * milliseconds.
     */
    @Getter
    private long deathBan = 60 * 60;

    /**
     * Permission node to ban length in seconds, the inverse of how the config lists them.
     */
    @Getter
    private Map<String, Long> deathbanDurations = Maps.newHashMap();

    public PopuraConfig(Configuration configuration) {
        this.factionChatPrefix = Color.translate(configuration.getString("faction-chat-prefix"));
        this.playerReviveCooldown = configuration.getInt("player-revive-cooldown");
        this.useDeathBan = configuration.getBoolean("use-deathban-module");

        this.maxPlayerPerFac = configuration.getInt("max-player-per-fac");
        this.forceInvites = configuration.getInt("force-invites");
        this.autoRebootHour = configuration.getIntegerList("auto-reboot-hour");
        this.maxAlly = configuration.getInt("max-ally");

        this.maxDTR = configuration.getDouble("dtr.max-faction-dtr");
        this.kickDTRLoss = configuration.getDouble("dtr.kick-penalty");
        this.minFactionDTR = configuration.getDouble("dtr.minFactionDTR");
        this.defaultDeathDTR = configuration.getDouble("dtr.death-dtr.default");
        this.dtrWorldLoss.clear();
        final ConfigurationSection deathDTRMapping = configuration.getConfigurationSection("dtr.death-dtr");

        // getKeys(false) returns direct children only, so nested sections under a world key are
        // not flattened.
        for (String key : deathDTRMapping.getKeys(false)) {
            dtrWorldLoss.put(key, deathDTRMapping.getDouble(key));
        }

        this.minuteDTR = configuration.getDouble("dtr.minute-dtr");
        // Configured in seconds and stored in milliseconds, so 30 becomes 30000.
        this.dtrFreeze = configuration.getLong("dtr.dtr-freeze") * 1000;
        this.notifyUnfreeze = configuration.getBoolean("dtr.notify-unfreeze");
        this.allowBackgroundRegen = configuration.getBoolean("dtr.allow-background-regen");
        this.allowLeaveInClaim = configuration.getBoolean("dtr.allow-leave-in-claim");

        this.focusPrefix = configuration.getString("focus-prefix");

        this.showOfflineKill = configuration.getBoolean("show-kill-for-offline-tag");
        this.killTagFormat = Color.translate(configuration.getString("kill-tag-format"));

        this.onlineTagPrefix = Color.translate(configuration.getString("online-tag-nameprefix"));
        this.offlineTagPrefix = Color.translate(configuration.getString("offline-tag-nameprefix"));

        this.mappingMissingDTR = configuration.getDouble("dtr.mapping-missing-dtr");
        final ConfigurationSection mapping = configuration.getConfigurationSection("dtr.mapping");

        // Counts from 100 upward are never read; a faction of that size falls through to
        // mappingMissingDTR.
        for (int i = 0; i < 100; i++) {
            if (mapping.contains((i + "") + "-player")) {
                final double value = mapping.getDouble((i + "") + "-player");
                dtrMapping.put(i, value);
            }
        }

        this.chatFormat = Color.translate(configuration.getString("chat.format-default"));

        this.relationColorInGlobal = configuration.getBoolean("chat.relation-color-in-global");
        this.relationColorInGlobal = configuration.getBoolean("fshow");
        this.relationColorInGlobal = configuration.getBoolean("chat.relation-color-in-global");

        this.disallowHomeInEnd = configuration.getBoolean("disallow-home-in-end");
        this.requireForceInvites = configuration.getBoolean("require-force-invites-after-kicked");

        final ConfigurationSection section = configuration.getConfigurationSection("death-bans.death-ban-by-perm");
        this.deathBan = configuration.getLong("death-bans.default-duration");

        // Config keys are durations and values are nodes, so "600: popura.vip" becomes popura.vip
        // to 600; a non-numeric key throws NumberFormatException, and a node listed twice keeps
        // the last duration read.
        for (String string : section.getKeys(false)) {
            deathbanDurations.put(section.getString(string), Long.valueOf(string));

            // New nodes default to FALSE, so only players granted them explicitly get the shorter
            // ban.
            if (PopuraPlugin.getInstance().getServer().getPluginManager().getPermission(section.getString(string)) == null) {
                final Permission perm = new Permission(section.getString(string), PermissionDefault.FALSE);
                PopuraPlugin.getInstance().getServer().getPluginManager().addPermission(perm);
            }
        }

        // print every loaded setting
        for (Field field : getClass().getDeclaredFields()) {
            // Needed to read the private fields by reflection.
            field.setAccessible(true);
                try {
                    System.out.println(field.getName() + ": " + field.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * With "5-player: 1.5" configured, a count of 5 gives 1.5 and a count of 7 with no entry gives
     * mappingMissingDTR.
     */
    public double getMaxDTRForCount(int count) {
        if (dtrMapping.containsKey(count)) {
            return dtrMapping.get(count);
        }

        return mappingMissingDTR;
    }

    /**
     * Matches on the world's name, so a renamed world loses its specific loss and gets
     * defaultDeathDTR.
     */
    public double getDTRLoss(World world) {
        if (dtrWorldLoss.containsKey(world.getName())) {
            return dtrWorldLoss.get(world.getName());
        }

        return defaultDeathDTR;
    }

    /**
     * Returns milliseconds. With a default of 3600 and a player holding nodes for 1800 and 600,
     * the result goes from 3,600,000 to 1,800,000 to 600,000, so the shortest granted ban wins and
     * no node can lengthen the ban past the default.
     */
    public long getDeathBan(Player player) {
        if (PopuraPlugin.getInstance().getPopura().isEotw())
            return 512640000;

        long ban = deathBan * 1000;

        for (Map.Entry<String, Long> entry : deathbanDurations.entrySet()) {

            // The duration test runs first, so the permission is only checked for entries shorter
            // than the current ban.
            if (entry.getValue() * 1000L < ban && player.hasPermission(entry.getKey())) {
                ban = entry.getValue() * 1000L;
            }
        }

        return ban;
    }
}

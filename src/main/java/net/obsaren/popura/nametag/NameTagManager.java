/*
 * Builds per-viewer scoreboard teams from raw team packets, so each player sees coloured name
 * prefixes for teammates, allies, enemies and faction focus targets. resendAllWithNotify and
 * updatePlayerForOnlinePlayers sort online players against one player's faction and send
 * add-member packets, while an optional loop gives watchers faction-labelled teams every 30
 * seconds. The packets go through the create, remove and add helpers, which check the createdTeam
 * record: a team is created once per viewer and name, removed only if recorded, and filled only if
 * already recorded for that viewer. Joins trigger a delayed resend and quits clear the viewer's
 * record.
 */
package net.obsaren.popura.nametag;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.Collection;
import java.util.List;

import net.libhalt.yuki.mod.YukiModPlugin;
import net.minecraft.server.v1_7_R4.PacketPlayOutScoreboardTeam;
import net.obsaren.common.command.CommandRegistry;
import net.obsaren.common.command.annotation.SimpleCommand;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.Popura;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.scheduler.BukkitRunnable;

public class NameTagManager implements Listener {
    /**
     * Supplies the plug-in that owns the scheduled tasks, and the faction data lookups used by
     * every classification below.
     */
    private final Popura popura;
    /**
     * Keys are viewers and values are team names already cut to 16 characters. Every lookup
     * truncates the same way so that entries match. Synchronized, because the async resends and
     * the watcher loop change it while joins and quits do on the main thread.
     */
    private Multimap<Player, String> createdTeam = Multimaps.synchronizedSetMultimap(HashMultimap.<Player, String>create());

    /**
     * Must run once after construction: the permission registered here is checked when teams are
     * created, and the last two calls turn on join, quit and resendscoreboard handling.
     */
    public void init() {
        CommandUtils.registerPermission("popura.viewallinvis", PermissionDefault.FALSE);
        // The watcher loop starts only when the SyuuWatcher plug-in is present; without it no
        // watcher or faction-label teams are ever built.
        if (popura.getPlugin().getServer().getPluginManager().getPlugin("SyuuWatcher") != null) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    // One async task loops here, rebuilding each watcher's view of all online
                    // players on every pass.
                    while (true) {
                        Collection<? extends Player> online = Bukkit.getOnlinePlayers();
                        for (Player player : online) {
                            if (YukiModPlugin.getInstance().getWatcherManager().isWatcher(player)) {
                                // The watchers team is recreated on every pass, so its prefix and
                                // flags are resent, while the faction teams below are created only
                                // the first time for each watcher.
                                removeAndCreateClientSide(player, "popura-watchers", ChatColor.AQUA + "(Watcher) ");
                                // Counter for the colour picker, reset for each watcher so the
                                // same player order yields the same colours.
                                int index = 0;
                                for (Player other : online) {
                                    if (YukiModPlugin.getInstance().getWatcherManager().isWatcher(other)) {
                                        addPlayerClientSide(player, other.getName(), "popura-watchers");
                                    } else {
                                        FactionPlayer factionPlayer = popura.getFactionDataManager().getPlayer(other);
                                        // Players without faction data get no team and do not move
                                        // the colour counter.
                                        if (factionPlayer == null) continue;
                                        Faction faction = factionPlayer.getFaction();
                                        if (faction == null) {
                                            // All factionless players share this one team for the
                                            // watcher, labelled (None) in yellow.
                                            createTeamClientSide(player, "f-none*", ChatColor.YELLOW + "(None)");
                                            addPlayerClientSide(player, other.getName(), "f-none*");
                                        } else {
                                            // next colour, skipping the ones used by other teams
                                            ChatColor color = null;
                                            // The counter moves once per faction member, not once
                                            // per faction, skipping YELLOW, MAGIC and AQUA, the
                                            // colours used by the none and watcher teams. The
                                            // first member processed takes the value at index 1
                                            // unless it is one of those. Because
                                            // createTeamClientSide ignores a name already
                                            // recorded, a faction keeps the colour of the first
                                            // member seen, and its later members only advance the
                                            // counter.
                                            while (color == null || color == ChatColor.YELLOW || color == ChatColor.MAGIC || color == ChatColor.AQUA) {
                                                color = ChatColor.values()[++index % ChatColor.values().length];
                                            }
                                            // The prefix fits the 16-character limit: colour code
                                            // 2, brackets and space 3, and the name cut to 11, so
                                            // a 14-letter faction name shows only its first 11
                                            // letters.
                                            createTeamClientSide(player, "f-" + faction.getName(), color + "(" + StringUtils.left(faction.getName(), 11) + ") ");
                                            addPlayerClientSide(player, other.getName(), "f-" + faction.getName());
                                        }
                                    }
                                }
                            }
                        }
                        try {
                            // 30000 ms, so each watcher's teams are refreshed every 30 seconds.
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            // The plug-in is stopping; its next start runs a new loop.
                            return;
                        }
                    }
                }
            }.runTaskAsynchronously(popura.getPlugin());
        }
        popura.getPlugin().getServer().getPluginManager().registerEvents(this, popura.getPlugin());
        CommandRegistry.getInstance().registerSimpleCommand(this);
    }

    /**
     * Lets any player, not only operators, rebuild their own teams and re-announce themselves to
     * the others.
     */
    @SimpleCommand(name = "resendscoreboard", requireop = false)
    public void onCommand(Player player, String[] args) {
        resendAllWithNotify(player);
    }

    @EventHandler
    public void onPlayerLogin(PlayerJoinEvent event) {
        // Delayed 30 ticks, about 1.5 seconds at 20 ticks per second, before the joining player's
        // teams are built and sent.
        new BukkitRunnable() {
            @Override
            public void run() {
                resendAllWithNotify(event.getPlayer());
            }
        }.runTaskLater(popura.getPlugin(), 30);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Drops every team name recorded for the leaving viewer, so the map keeps no entries for
        // players who have gone offline.
        createdTeam.removeAll(event.getPlayer());
    }

    public void removeAndCreateClientSide(Player player, String name, String prefix) {
        removeAndCreateClientSide(player, name, prefix, false);
    }

    /**
     * Removing first is what makes a new prefix or flag take effect, since createTeamClientSide
     * sends nothing for a name already recorded.
     */
    public void removeAndCreateClientSide(Player player, String name, String prefix, boolean invisible) {
        removeTeamClientSide(player, name);
        createTeamClientSide(player, name, prefix, invisible);
        addPlayerClientSide(player, name, prefix);
    }

    /**
     * For each online member of the faction, rebuilds that member's focus team with the configured
     * prefix after DARK_AQUA, cut together to 16 characters, and adds the faction's focus name to
     * it.
     */
    public void broadcastFocus(Faction faction) {
        for (Player player : faction.getOnlineMembers()) {
            removeAndCreateClientSide(player, "popura-focus", ChatColor.DARK_AQUA + PopuraPlugin.getInstance().getPopura().getPopuraConfig().getFocusPrefix());
            addPlayerClientSide(player, faction.getFocus(), "popura-focus");
        }
    }

    /**
     * Announces one player to every online viewer by adding the name to the viewer's team, ally,
     * enemy or focus team. Nothing is created here, so a viewer whose teams were never built by
     * resendAllWithNotify receives nothing. Runs async.
     */
    public void updatePlayerForOnlinePlayers(Player player) {
        new BukkitRunnable() {
            @Override
            public void run() {
                FactionPlayer self = popura.getFactionDataManager().getPlayer(player);
                if (self == null) return;
                for (Player onlineplayer : Bukkit.getOnlinePlayers()) {
                    FactionPlayer factionPlayer = popura.getFactionDataManager().getPlayer(onlineplayer);
                    if (factionPlayer == null) continue;
                    // Being teammates needs a non-null faction, so two factionless players are
                    // never put in each other's team here.
                    if (factionPlayer.getFaction() != null && factionPlayer.getFaction() == self.getFaction()) {
                        // team
                        addPlayerClientSide(onlineplayer, player.getName(), "popura-team");
                    } else if (self.getFaction() == null || factionPlayer.getFaction() == null) {
                        // single player = enemy
                        addPlayerClientSide(onlineplayer, player.getName(), "popura-enemy");
                    } else {
                        // maybe ally
                        boolean isAlly = false;
                        // The player counts as an ally when any faction allied to the viewer's
                        // faction lists the player's faction data; only the viewer's side of the
                        // alliance is checked.
                        for (Faction faction : factionPlayer.getFaction().getAllies()) {
                            if (faction.getPlayers().contains(self)) {
                                isAlly = true;
                                break;
                            }
                        }
                        if (isAlly) {
                            addPlayerClientSide(onlineplayer, player.getName(), "popura-ally");
                        } else {
                            addPlayerClientSide(onlineplayer, player.getName(), "popura-enemy");
                        }
                    }
                    // Checked after the relation team, so the focus add is the last packet sent
                    // for this viewer and player.
                    if (factionPlayer.getFaction() != null && factionPlayer.getFaction().getFocus() != null && factionPlayer.getFaction().getFocus().equals(player.getName())) {
                        addPlayerClientSide(onlineplayer, player.getName(), "popura-focus");
                    }
                }
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }

    /**
     * Rebuilds everything for one player. For each online viewer it adds the player to the
     * viewer's team for their relation and collects the viewer's name into the matching list for
     * the player's own view. After the loop the player's three relation teams are recreated and
     * each is filled in one packet. Viewers without faction data are skipped.
     */
    public void resendAllWithNotify(Player player) {
        new BukkitRunnable() {
            @Override
            public void run() {
                FactionPlayer self = popura.getFactionDataManager().getPlayer(player);
                if (self == null) return;
                List<String> enemy = Lists.newArrayList();
                List<String> team = Lists.newArrayList();
                List<String> ally = Lists.newArrayList();
                for (Player onlineplayer : Bukkit.getOnlinePlayers()) {
                    FactionPlayer factionPlayer = popura.getFactionDataManager().getPlayer(onlineplayer);
                    if (factionPlayer == null) continue;
                    // The player always lands in their own view as a teammate, even without a
                    // faction.
                    if (onlineplayer == player || (self.getFaction() != null && self.getFaction() == factionPlayer.getFaction())) {
                        // team
                        addPlayerClientSide(onlineplayer, player.getName(), "popura-team");
                        team.add(onlineplayer.getName());
                    } else if (self.getFaction() == null || factionPlayer.getFaction() == null) {
                        // single player = enemy
                        addPlayerClientSide(onlineplayer, player.getName(), "popura-enemy");
                        enemy.add(onlineplayer.getName());
                    } else {
                        // maybe ally
                        boolean isAlly = false;
                        for (Faction faction : factionPlayer.getFaction().getAllies()) {
                            if (faction.getPlayers().contains(self)) {
                                isAlly = true;
                                break;
                            }
                        }
                        if (isAlly) {
                            addPlayerClientSide(onlineplayer, player.getName(), "popura-ally");
                            ally.add(onlineplayer.getName());
                        } else {
                            addPlayerClientSide(onlineplayer, player.getName(), "popura-enemy");
                            enemy.add(onlineplayer.getName());
                        }
                    }
                    // If this viewer is the player's faction focus, the focus team is recreated
                    // for the player, and the focus is kept out of the enemy group filled below.
                    // The prefix is LIGHT_PURPLE (2) plus "[FOCUSED]" (9), which is 11 characters.
                    if (self.getFaction() != null && onlineplayer.getName().equals(self.getFaction().getFocus())) {
                        enemy.remove(onlineplayer.getName());
                        removeAndCreateClientSide(player, "popura-focus", ChatColor.LIGHT_PURPLE + "[FOCUSED]");
                        addPlayerClientSide(player, self.getFaction().getFocus(), "popura-focus");
                    }
                    if (factionPlayer.getFaction() != null && player.getName().equals(factionPlayer.getFaction().getFocus())) {
                        // onlineplayer is from a faction and the player has been marked as focus.
                        removeAndCreateClientSide(onlineplayer, "popura-focus", ChatColor.LIGHT_PURPLE + "[FOCUSED]");
                        addPlayerClientSide(onlineplayer, player.getName(), "popura-focus");
                    }
                }
                // Recreated only after the loop, so each starts empty before its bulk add. Ally
                // and team are created with the invisible-view flag, and enemy gets it only when
                // the player holds popura.viewallinvis.
                removeAndCreateClientSide(player, "popura-ally", ChatColor.LIGHT_PURPLE.toString(), true);
                removeAndCreateClientSide(player, "popura-enemy", ChatColor.RED.toString());
                removeAndCreateClientSide(player, "popura-team", ChatColor.GREEN.toString(), true);

                // These adds go through because the three calls above have just recorded these
                // teams for the player.
                addPlayerClientSideBulk(player, ally, "popura-ally");
                addPlayerClientSideBulk(player, enemy, "popura-enemy");
                addPlayerClientSideBulk(player, team, "popura-team");
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }

    /**
     * Sends a removal only for a name recorded for this viewer and forgets it first, so a repeated
     * call sends nothing.
     */
    private void removeTeamClientSide(Player player, String name) {
        name = StringUtils.left(name, 16);
        if (createdTeam.containsEntry(player, name)) {
            createdTeam.remove(player, name);
            PacketPlayOutScoreboardTeam textPacket = new PacketPlayOutScoreboardTeam();
            textPacket.a = name; // team name
            textPacket.f = 1; //mode
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(textPacket);
        }
    }

    private void createTeamClientSide(Player player, String name, String color) {
        createTeamClientSide(player, name, color, false);
    }

    /**
     * Creates a team once per viewer and truncated name; a later call with the same name sends
     * nothing, even when the prefix or flag differ. Both the name and the prefix are cut to the
     * protocol's 16 characters.
     */
    private void createTeamClientSide(Player player, String name, String color, boolean viewinvis) {
        name = StringUtils.left(name, 16);
        color = StringUtils.left(color, 16);
        if (!createdTeam.containsEntry(player, name)) {
            createdTeam.put(player, name);
            PacketPlayOutScoreboardTeam textPacket = new PacketPlayOutScoreboardTeam();
            textPacket.a = name; // team name
            textPacket.c = color;  // team prefix
            textPacket.d = ""; // team suffix
            textPacket.f = 0; //mode
            textPacket.g = 0; // friendly fire

            // Bit 0x02 of this byte lets team members see invisible teammates. It is set for the
            // ally and team groups, and for every team created for a viewer who holds
            // popura.viewallinvis.
            if (viewinvis || player.hasPermission("popura.viewallinvis")) {
                textPacket.g |= 0x02;
            }
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(textPacket);
        }
    }

    /**
     * Adds one name to a team on the viewer's client and sends nothing if that team is not
     * recorded for the viewer. Both the team name and the player name are cut to 16 characters.
     */
    public void addPlayerClientSide(Player player, String playername, String name) {
        name = StringUtils.left(name, 16);
        playername = StringUtils.left(playername, 16);
        if (createdTeam.containsEntry(player, name)) {
            PacketPlayOutScoreboardTeam textPacket = new PacketPlayOutScoreboardTeam();
            textPacket.a = name; // team name
            textPacket.e.add(playername);
            textPacket.f = 3; //mode
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(textPacket);
        }
    }

    /**
     * Sends a whole list of names in one add packet. Unlike addPlayerClientSide, the names are not
     * cut to 16 characters, and nothing is sent if the team is not recorded.
     */
    public void addPlayerClientSideBulk(Player player, List<String> players, String name) {
        name = StringUtils.left(name, 16);
        if (createdTeam.containsEntry(player, name)) {
            PacketPlayOutScoreboardTeam textPacket = new PacketPlayOutScoreboardTeam();
            textPacket.a = name; // team name
            textPacket.e = players;
            textPacket.f = 3; //mode
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(textPacket);
        }
    }

    /**
     * Constructing registers nothing; init has to follow.
     */
    public NameTagManager(Popura popura) {
        this.popura = popura;
    }
}

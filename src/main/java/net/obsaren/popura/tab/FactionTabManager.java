/*
 * Drives a custom tab list for clients older than protocol 47, the 1.8 release. Cell templates are
 * read from tab.yml into a row and column grid. Every half second an async loop passes each cell
 * through AsyncTabParaseEvent, whose handler here fills in faction, server and player values, and
 * writes the result into that player's PlayerTab. Tabs are made five seconds after a join and
 * dropped on quit, and a packet listener rewrites player-info packets to old clients unless
 * ALLOW_TAB is set.
 */
package net.obsaren.popura.tab;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.syuu.packet.PacketListener;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_7_R4.Packet;
import net.minecraft.server.v1_7_R4.PacketPlayOutPlayerInfo;
import net.obsaren.common.config.ConfigurationWrapper;
import net.obsaren.common.utils.Color;
import net.obsaren.popura.Popura;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.event.AsyncTabParaseEvent;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class FactionTabManager implements Listener {
    /**
     * Read for every outgoing player-info packet; while it is false, those packets to old clients
     * have their action changed.
     */
    public static boolean ALLOW_TAB = false;
    private final Popura popura;
    /**
     * Templates indexed [row][column], filled in place by reload and read by the refresh loop.
     */
    private String[][] texts = new String[PlayerTab.ROWS][PlayerTab.COLUMNS];
    // Concurrent, because joins and quits change it while the async refresh loop copies it.
    private Map<Player, PlayerTab> tabs = Maps.newConcurrentMap();
    /**
     * One event object reused for every cell: the loop sets player and input, fires it and reads
     * the rewritten input back. This works because callEvent runs the handlers before it returns,
     * and only that loop uses the object.
     */
    private AsyncTabParaseEvent asyncTabParaseEvent = new AsyncTabParaseEvent(null, null);
    private ConfigurationWrapper configuration;
    /**
     * Two decimals, so a value of 1.5 shows as 1.50.
     */
    private DecimalFormat DTR_FORMATTER = new DecimalFormat("0.00");

    public void reload() {
        configuration.reloadConfig();
        for (int y = 0; y < PlayerTab.ROWS; y++) {
            for (int x = 0; x < PlayerTab.COLUMNS; x++) {
                // Config keys count from 1, so row 0, column 2 reads y-1.x-3; a missing key gives
                // a single space before colour codes are translated.
                String path = "y-" + (y + 1) + ".x-" + (x + 1);
                texts[y][x] = Color.translate(configuration.getConfig().getString(path, " "));
            }
        }
    }

    public void init() {
        // The configuration has to exist before reload, which reads it into texts.
        configuration = new ConfigurationWrapper("tab.yml", popura.getPlugin());
        reload();
        PacketListener.addListener(new PacketListener(popura.getPlugin()) {
            @Override
            public void onSend(Player player, Packet packet) {
                // only pre-1.8 clients use the custom tab
                if (((CraftPlayer) player).getHandle().playerConnection.networkManager.getVersion() >= 47)
                    return;
                if (packet instanceof PacketPlayOutPlayerInfo) {
                    PacketPlayOutPlayerInfo info = (PacketPlayOutPlayerInfo) packet;
                    if (!ALLOW_TAB) {
                        info.action = 4;
                    }
                }
            }
        });
        popura.getPlugin().getServer().getPluginManager().registerEvents(this, popura.getPlugin());
        new BukkitRunnable() {
            @Override
            public void run() {
                // Stops once the plug-in is disabled. Each pass copies the entries, so joins and
                // quits during a pass do not disturb it, and any exception ends only that pass.
                while (popura.getPlugin().isEnabled()) {
                    try {
                        for (Map.Entry<Player, PlayerTab> tab : Lists.newArrayList(tabs.entrySet())) {
                            if (((CraftPlayer) tab.getKey()).getHandle().playerConnection.networkManager.getVersion() >= 47)
                                return;
                            for (int y = 0; y < PlayerTab.ROWS; y++) {
                                for (int x = 0; x < PlayerTab.COLUMNS; x++) {
                                    String text = texts[y][x];
                                    asyncTabParaseEvent.setPlayer(tab.getKey());
                                    asyncTabParaseEvent.setInput(text);
                                    Bukkit.getPluginManager().callEvent(asyncTabParaseEvent);
                                    tab.getValue().setText(y, x, asyncTabParaseEvent.getInput());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // 500 ms between passes, so about two refreshes per second.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }

    @EventHandler
    public void onAsyncTabParase(AsyncTabParaseEvent event) {
        // Leaves the input unchanged for a player who has gone offline.
        if (!event.getPlayer().isOnline()) return;
        String result = event.getInput();
        Location location = event.getPlayer().getLocation();

        FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(event.getPlayer());
        // For a factionless player the faction values fall back to 1 online, 1 maximum, None, 0.00
        // and Not Set, so a template still reads sensibly.
        result = result.replace("{faction.online}", factionPlayer.getFaction() == null ? "1" : String.valueOf(factionPlayer.getFaction().getOnlineMembers().size()));
        result = result.replace("{faction.max}", factionPlayer.getFaction() == null ? "1" : String.valueOf(factionPlayer.getFaction().getPlayers().size()));
        result = result.replace("{faction.name}", factionPlayer.getFaction() == null ? "None" : factionPlayer.getFaction().getName());
        result = result.replace("{faction.dtr}", factionPlayer.getFaction() == null ? "0.00" : DTR_FORMATTER.format(factionPlayer.getFaction().getDtr()));
        // The home is shown as its x and z, separated by a comma, and as Not Set when there is no
        // faction, claim or home.
        result = result.replace("{faction.home}", factionPlayer.getFaction() == null || factionPlayer.getFaction().getClaimedRegion() == null || factionPlayer.getFaction().getClaimedRegion().getHome() == null ? "Not Set" : factionPlayer.getFaction().getClaimedRegion().getHome().getX() + ", " + factionPlayer.getFaction().getClaimedRegion().getHome().getZ());

        result = result.replace("{server.online}", String.valueOf(Bukkit.getOnlinePlayers().size()));
        result = result.replace("{server.max}", String.valueOf(Bukkit.getMaxPlayers()));

        result = result.replace("{player.kills}", String.valueOf(factionPlayer.getKill()));
        result = result.replace("{player.death}", String.valueOf(factionPlayer.getDeath()));
        // Block coordinates, x then z, without the height.
        result = result.replace("{player.coords}", location.getBlockX() + ", " + location.getBlockZ());
        result = result.replace("{player.direction}", getCardinalDirection(event.getPlayer()));

        if (factionPlayer.getFaction() != null) {
            List<Player> online = Lists.newArrayList(factionPlayer.getFaction().getOnlineMembers());
            // Two sorts: by name first, then by role ordinal. Collections.sort is stable, so
            // members of one role stay in name order; for example, Bob and Amy of the same role
            // show as Amy, then Bob.
            Collections.sort(online, new Comparator<Player>() {
                @Override
                public int compare(Player o1, Player o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            Collections.sort(online, new Comparator<Player>() {
                @Override
                public int compare(Player o1, Player o2) {
                    FactionPlayer o1Player = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(o1);
                    FactionPlayer o2Player = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(o2);
                    return o1Player.getRole().ordinal() - o2Player.getRole().ordinal();
                }
            });
            // Fills slots 0 to 15. A slot past the last online member raises the index exception
            // and is blanked with a space, so a faction with 3 members online fills slots 0 to 2.
            for (int i = 0; i < 16; i++) {
                try {
                    FactionPlayer member = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(online.get(i));
                    result = result.replace("{faction.online." + i + "}", member.getDisplayName());
                } catch (IndexOutOfBoundsException todoFixReallyPlz) {
                    result = result.replace("{faction.online." + i + "}", " ");
                }
            }
        } else {
            // Without a faction all 16 slots become blank.
            for (int i = 0; i < 16; i++) {
                result = result.replace("{faction.online." + i + "}", " ");
            }
        }

        event.setInput(result);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Waits 100 ticks, about 5 seconds, before building the tab, and only clients below
        // protocol 47 get one.
        new BukkitRunnable() {
            @Override
            public void run() {
                // A player who quit before this ran gets no tab, as his quit removed nothing.
                if (!event.getPlayer().isOnline() || ((CraftPlayer) event.getPlayer()).getHandle().playerConnection.networkManager.getVersion() >= 47)
                    return;
                PlayerTab tab = new PlayerTab(event.getPlayer());
                // Prepared before it is stored, so the refresh loop never finds a tab that has not
                // been prepared.
                tab.prepareOrReset();
                tabs.put(event.getPlayer(), tab);
            }
        }.runTaskLater(PopuraPlugin.getInstance(), 100);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // The refresh loop stops updating this player from its next pass onwards.
        tabs.remove(event.getPlayer());
    }

    public static String getCardinalDirection(Player player) {
        // Java's % keeps the sign, so negatives are shifted into 0 to 360: a yaw of -90 stays -90,
        // becomes 270, and reads E.
        double rot = player.getLocation().getYaw() % 360;
        if (rot < 0) {
            rot += 360.0;
        }
        return getDirection(rot);
    }

    /**
     * Eight 45-degree sectors centred on the compass points, with yaw 0 as south: 0 to 22.5 and
     * 337.5 to 360 both give S, and 100 gives W. Null comes only from a value outside 0 to 360,
     * such as NaN.
     */
    private static String getDirection(double rot) {
        if (0 <= rot && rot < 22.5) {
            return "S";
        } else if (22.5 <= rot && rot < 67.5) {
            return "SW";
        } else if (67.5 <= rot && rot < 112.5) {
            return "W";
        } else if (112.5 <= rot && rot < 157.5) {
            return "NW";
        } else if (157.5 <= rot && rot < 202.5) {
            return "N";
        } else if (202.5 <= rot && rot < 247.5) {
            return "NE";
        } else if (247.5 <= rot && rot < 292.5) {
            return "E";
        } else if (292.5 <= rot && rot < 337.5) {
            return "SE";
        } else if (337.5 <= rot && rot < 360.0) {
            return "S";
        } else {
            return null;
        }
    }

    public FactionTabManager(Popura popura) {
        this.popura = popura;
    }
}

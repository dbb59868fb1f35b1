// Stand-in for CraftBukkit's CraftServer: worlds, online players, plug-ins, scheduler, commands, ops and the output.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.minecraft.server.v1_7_R4.NBTCompressedStreamTools;
import net.minecraft.server.v1_7_R4.NBTTagCompound;
import net.minecraft.server.v1_7_R4.NBTTagList;
import net.minecraft.server.v1_7_R4.PacketPlayOutPlayerInfo;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.plugin.CraftPluginManager;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventory;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;

/**
 * Runs a small Bukkit server in one process. The constructor registers it with Bukkit and creates
 * three worlds. tick advances the scheduler, waits for its one-off async tasks, and carries out a
 * stop that another thread asked for. join, kick and quit take a player through the login, join,
 * kick and quit events, loading and saving the inventory under world/playerdata. hasPermission
 * checks ops and per-player grants before it falls back to a node's registered default.
 */
public class CraftServer implements Server {
    private final File runDir;
    private final Consumer<String> output;
    private final Thread mainThread = Thread.currentThread();
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<String, CraftWorld>();
    private final List<CraftPlayer> players = new CopyOnWriteArrayList<CraftPlayer>();
    private final CraftPluginManager pluginManager;
    private final CraftScheduler scheduler = new CraftScheduler();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final ConsoleCommandSender console = new CraftConsoleCommandSender();
    private final AtomicInteger entityIds = new AtomicInteger();
    private final Map<Integer, CraftEntity> entities = new ConcurrentHashMap<Integer, CraftEntity>();
    /** Names of the players seen since the start, by UUID. */
    private final Map<UUID, String> names = new ConcurrentHashMap<UUID, String>();
    private final Set<UUID> ops = Collections.newSetFromMap(new ConcurrentHashMap<UUID, Boolean>());
    private final Map<UUID, Map<String, Boolean>> grants = new ConcurrentHashMap<UUID, Map<String, Boolean>>();
    private volatile int currentTick;
    private volatile boolean stopRequested;
    private volatile boolean stopped;

    /** Becomes Bukkit's server, with the worlds "world", "world_nether" and "world_the_end" in runDir. */
    public CraftServer(File runDir, Consumer<String> output) {
        this.runDir = runDir;
        this.output = output;
        Bukkit.setServer(this);
        addWorld("world", World.Environment.NORMAL);
        addWorld("world_nether", World.Environment.NETHER);
        addWorld("world_the_end", World.Environment.THE_END);
        pluginManager = new CraftPluginManager(this);
    }

    private void addWorld(String name, World.Environment environment) {
        worlds.put(name, new CraftWorld(this, name, environment, new File(runDir, name)));
    }

    /** Prints one line of what the console shows (thread-safe). */
    public void output(String line) {
        synchronized (output) {
            output.accept(line);
        }
    }

    /** 4.0 as "4", 10.5 as "10.5". */
    public static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** "world x y z". */
    public static String format(Location l) {
        return l.getWorld().getName() + " " + format(l.getX()) + " " + format(l.getY()) + " " + format(l.getZ());
    }

    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public File getRunDirectory() { return runDir; }
    public Plugin loadPlugin(File file) { return pluginManager.loadPlugin(file); }
    public void enablePlugins() { pluginManager.enablePlugins(); }
    public CraftPluginManager getPluginManager() { return pluginManager; }
    public CraftScheduler getScheduler() { return scheduler; }
    public SimpleCommandMap getCommandMap() { return commandMap; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Logger getLogger() { return Logger.getLogger("Minecraft"); }
    public int getCurrentTick() { return currentTick; }
    /**
     * This stub returns a fixed 20, unlike CraftBukkit, which returns the max-players value from
     * the server's settings.
     */
    public int getMaxPlayers() { return 20; }
    public CraftWorld getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<World>(worlds.values()); }
    public Collection<CraftPlayer> getOnlinePlayers() { return Collections.unmodifiableList(players); }
    public boolean isStopped() { return stopped; }
    public boolean isStopRequested() { return stopRequested; }
    public boolean dispatchCommand(CommandSender sender, String line) { return commandMap.dispatch(sender, line); }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner argument is ignored here, unlike CraftBukkit, where the created inventory's
        // getHolder returns it.
        return new CraftInventory(new ItemStack[size], title);
    }

    /**
     * Advances n ticks. Each tick runs the scheduler, then waits (up to 5 s) for the one-off async
     * tasks started so far, so what they schedule lands on the next tick every run. A shutdown asked
     * for meanwhile happens here.
     */
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            currentTick++;
            scheduler.tick();
            scheduler.awaitOneOffAsync(5000);
            if (stopRequested) {
                shutdown();
            }
        }
    }

    /**
     * Off the main thread this only asks for a stop (the console or the next tick does it). Disables
     * the plug-ins while the players are still online, then saves and kicks the players and stops the
     * scheduler.
     */
    public void shutdown() {
        if (Thread.currentThread() != mainThread) {
            stopRequested = true;
            return;
        }
        if (stopped) {
            return;
        }
        stopped = true;
        pluginManager.disablePlugins();
        for (CraftPlayer player : players) {
            savePlayerData(player);
            output("[" + player.getName() + "] kicked: Server closed");
            player.disconnect();
        }
        players.clear();
        scheduler.shutdown();
    }

    public int broadcastMessage(String message) {
        // Only online players get the message here, unlike CraftBukkit, which also shows a
        // broadcast on the console.
        for (CraftPlayer player : players) {
            player.sendMessage(message);
        }
        return players.size();
    }

    public CraftPlayer getPlayerExact(String name) {
        for (CraftPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** The exact name, else the online player whose name starts with it and is shortest. */
    public CraftPlayer getPlayer(String name) {
        CraftPlayer found = getPlayerExact(name);
        for (CraftPlayer player : players) {
            if (found == null && player.getName().toLowerCase().startsWith(name.toLowerCase())
                    || found != null && found.getName().length() > player.getName().length()
                    && player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                found = player;
            }
        }
        return found;
    }

    public CraftPlayer getPlayer(UUID id) {
        for (CraftPlayer player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Offline mode: a name seen before keeps its UUID, any other gets the offline UUID of the name. */
    public OfflinePlayer getOfflinePlayer(String name) {
        CraftPlayer player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        for (Map.Entry<UUID, String> entry : names.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) {
                return new CraftOfflinePlayer(this, entry.getKey(), entry.getValue());
            }
        }
        return new CraftOfflinePlayer(this, offlineUUID(name), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        CraftPlayer player = getPlayer(id);
        return player != null ? player : new CraftOfflinePlayer(this, id, names.get(id));
    }

    public boolean isOp(UUID id) { return ops.contains(id); }

    public void setOp(UUID id, boolean op) {
        if (op) {
            ops.add(id);
        } else {
            ops.remove(id);
        }
    }

    /** Grants (true) or denies (false) a node to a player; it stays through rejoins. */
    public void setPermission(UUID id, String node, boolean value) {
        Map<String, Boolean> map = grants.get(id);
        if (map == null) {
            map = new ConcurrentHashMap<String, Boolean>();
            grants.put(id, map);
        }
        map.put(node.toLowerCase(), value);
    }

    /** An explicit grant, else the node's registered default (an unregistered node: ops only). */
    public boolean hasPermission(CraftPlayer player, String node) {
        Map<String, Boolean> map = grants.get(player.getUniqueId());
        Boolean granted = map == null ? null : map.get(node.toLowerCase());
        if (granted != null) {
            return granted;
        }
        Permission permission = pluginManager.getPermission(node);
        PermissionDefault value = permission == null ? PermissionDefault.OP : permission.getDefault();
        return value.getValue(player.isOp());
    }

    public int nextEntityId() {
        return entityIds.incrementAndGet();
    }

    public void registerEntity(CraftEntity entity) {
        entities.put(entity.getEntityId(), entity);
    }

    /** A living entity by id (players included), or null. */
    public CraftEntity getEntity(int id) {
        CraftEntity entity = entities.get(id);
        return entity == null || entity.isDead() ? null : entity;
    }

    /**
     * A player logs in: AsyncPlayerPreLoginEvent (a refusal prints "[name] refused:
     * reason"), his saved inventory is read, PlayerJoinEvent fires and its message goes to everyone,
     * and the tab lists learn of him. Returns null when refused.
     */
    public CraftPlayer join(String name, int protocol, String locale) {
        if (getPlayerExact(name) != null) {
            output("[" + name + "] refused: already online");
            return null;
        }
        UUID uuid = offlineUUID(name);
        // In this stub the address is always the loopback one, unlike CraftBukkit, which passes
        // the connecting client's address.
        AsyncPlayerPreLoginEvent pre = new AsyncPlayerPreLoginEvent(name, InetAddress.getLoopbackAddress(), uuid);
        pluginManager.callEvent(pre);
        if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            output("[" + name + "] refused: " + ChatColor.stripColor(pre.getKickMessage()));
            return null;
        }
        // The player always starts at the spawn of "world" here, unlike CraftBukkit, which
        // restores the position saved in the player's data file.
        CraftPlayer player = new CraftPlayer(this, name, uuid, getWorld("world").getSpawnLocation(), protocol, locale);
        loadPlayerData(player);
        names.put(uuid, name);
        registerEntity(player);
        players.add(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game.");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) {
            broadcastMessage(event.getJoinMessage());
        }
        for (CraftPlayer other : players) {
            other.getHandle().playerConnection.sendPacket(PacketPlayOutPlayerInfo.addPlayer(player.getHandle()));
            if (other != player) {
                player.getHandle().playerConnection.sendPacket(PacketPlayOutPlayerInfo.addPlayer(other.getHandle()));
            }
        }
        return player;
    }

    /** PlayerKickEvent; unless cancelled prints "[name] kicked: reason" and the player quits. */
    public void kick(CraftPlayer player, String reason) {
        if (!player.isOnline()) {
            return;
        }
        PlayerKickEvent event = new PlayerKickEvent(player, reason, ChatColor.YELLOW + player.getName() + " left the game.");
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            output("[" + player.getName() + "] kicked: " + ChatColor.stripColor(event.getReason()));
            quit(player);
        }
    }

    /** The connection closes, then the open inventory, PlayerQuitEvent fires, the inventory is saved, and the others are told. */
    public void quit(CraftPlayer player) {
        if (!player.isOnline()) {
            return;
        }
        player.disconnect();
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game.");
        pluginManager.callEvent(event);
        savePlayerData(player);
        players.remove(player);
        for (CraftPlayer other : players) {
            other.getHandle().playerConnection.sendPacket(PacketPlayOutPlayerInfo.removePlayer(player.getHandle()));
        }
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) {
            broadcastMessage(event.getQuitMessage());
        }
    }

    private File playerFile(UUID id) {
        return new File(getWorld("world").getWorldFolder(), "playerdata/" + id + ".dat");
    }

    /** Writes the inventory into world/playerdata/<uuid>.dat (gzip NBT, list "Inventory"), keeping other tags. */
    private void savePlayerData(CraftPlayer player) {
        // Only the inventory is written here, unlike CraftBukkit, which saves the whole player
        // (position, health and the rest) to this file.
        File file = playerFile(player.getUniqueId());
        try {
            NBTTagCompound root = file.exists() ? NBTCompressedStreamTools.a(new FileInputStream(file)) : new NBTTagCompound();
            root.set("Inventory", player.getHandle().inventory.a(new NBTTagList()));
            file.getParentFile().mkdirs();
            NBTCompressedStreamTools.a(root, new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadPlayerData(CraftPlayer player) {
        // Only the "Inventory" list is read back, unlike CraftBukkit, which also restores the
        // player's other saved state.
        File file = playerFile(player.getUniqueId());
        if (file.exists()) {
            try {
                player.getHandle().inventory.b(NBTCompressedStreamTools.a(new FileInputStream(file)).getList("Inventory", 10));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Keeps the in-memory faction model for the plugin and mirrors changes to a SQL database through
 * jOOQ. init loads factions, their allies, claimed regions, region homes and players from four
 * tables in that dependency order, deletes orphan claim and home rows, then sorts claims and
 * builds top-ten rankings. Mutators such as claim, unClaim, attemptAlly and removeFaction change
 * the shared lists and maps on the calling thread and push database writes into asynchronous
 * Bukkit tasks that call the save methods. getClaimedRegionAt finds the region covering a block
 * column using per-world caches; a repeating task throws these away every few ticks, and
 * invalidateRegionCache resets them when claims change.
 */
package net.obsaren.popura.faction;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.util.com.google.common.collect.FluentIterable;
import net.minecraft.util.gnu.trove.map.hash.TLongObjectHashMap;
import net.minecraft.util.gnu.trove.set.hash.TLongHashSet;
import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.CommandRegistry;
import net.obsaren.common.command.annotation.SimpleCommand;
import net.obsaren.common.shade.org.jooq.DSLContext;
import net.obsaren.common.shade.org.jooq.Record;
import net.obsaren.common.shade.org.jooq.Result;
import net.obsaren.popura.Popura;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.claim.Position2D;
import net.obsaren.popura.event.RegionCacheInvalidateEvent;
import net.obsaren.popura.faction.bean.ClaimedRegion;
import net.obsaren.popura.faction.bean.ClaimedRegionHome;
import net.obsaren.popura.faction.bean.Faction;
import net.obsaren.popura.faction.bean.FactionInvitation;
import net.obsaren.popura.faction.bean.FactionPlayer;
import net.obsaren.popura.faction.database.ClaimDatabase;
import net.obsaren.popura.faction.database.FactionDatabase;
import net.obsaren.popura.faction.database.HomeDatabase;
import net.obsaren.popura.faction.database.PlayerDatabase;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class FactionDataManager {
    /**
     * Every loaded faction in database order, plus those created later; factionByUUID scans it
     * linearly and removeFaction takes entries out.
     */
    private List<Faction> factions;
    /**
     * Player UUID to player data; the constructor wraps it as synchronized because onLogin fills
     * it from an asynchronous task. Factionless players are dropped at logout.
     */
    private transient Map<UUID, FactionPlayer> playerMap;
    /**
     * Name to faction, case-insensitive because the constructor backs it with a TreeMap using
     * CASE_INSENSITIVE_ORDER; rename and removeFaction keep its key in step with the faction's
     * name.
     */
    private transient Map<String, Faction> factionMap;
    /**
     * All live claims; sortClaim orders it by ascending priority, and getClaimedRegionAt returns
     * the first region in list order that contains a point.
     */
    private transient List<ClaimedRegion> claimedRegions;

    private final Popura popura;
    /**
     * The thread that ran init; ensureOffThread compares against it, so before init it is null and
     * no save is flagged.
     */
    private Thread mainThread;
    /**
     * Totals of entries in the two lookup caches at their last clearing, shown by the
     * dupecacheinfo command.
     */
    private int lastNullCacheSize = 0;
    private int lastCacheSize = 0;
    /**
     * Ticks between cache clearings after the first one; the cacheinterval command can change it
     * at run time.
     */
    private int cacheInterval = 5;
    /**
     * Must run once on the server thread, since it records that thread and starts a repeating
     * task; until it finishes, lookups see empty collections.
     */
    public void init() {
        // All three commands are declared with requireop false, yet each body does nothing unless
        // the sender is an operator or has one hard-coded player name.
        CommandRegistry.getInstance().registerSimpleCommand(new Object() {
            @SimpleCommand(name = "whereami", requireop = false)
            public void whereami(Player player, String[] args) {
                if (player.isOp() || player.getName().equalsIgnoreCase("SampleAdmin")) {
                    // The position is built from the block column of the player's feet; the reply
                    // is the owner's name or Wilderness.
                    ClaimedRegion region = getClaimedRegionAt(new Position2D(player.getLocation().getWorld().getName(), player.getLocation().getBlockX(), player.getLocation().getBlockZ()));
                    player.sendMessage(region == null ? "Wilderness" : region.getOwner().getName());
                }
            }
            @SimpleCommand(name = "dupecacheinfo", requireop = false)
            public void dupeCache(Player player, String[] args) {
                if (player.isOp() || player.getName().equalsIgnoreCase("SampleAdmin")) {
                    // ccs and ncs are the claim and empty-cell cache sizes recorded at the last
                    // clearing, not the live sizes.
                    player.sendMessage("ccs="+lastCacheSize);
                    player.sendMessage("ncs="+lastNullCacheSize);
                    ClaimedRegion region = getClaimedRegionAt(new Position2D(player.getLocation().getWorld().getName(), player.getLocation().getBlockX(), player.getLocation().getBlockZ()));
                    player.sendMessage(region == null ? "Wilderness" : region.getOwner().getName());

                }
            }
            @SimpleCommand(name = "cacheinterval", requireop = false)
            public void cacheinterval(Player player, String[] args) {
                if (!player.isOp() && !player.getName().equalsIgnoreCase("SampleAdmin")) {
                    return;
                }
                // Prints the old value first; an argument such as "10" then sets it, and it takes
                // effect when the countdown in progress next reaches zero and is reset.
                player.sendMessage("Cache Inteverl = "+cacheInterval);
                if (args.length >= 1) {
                    try {
                        // A non-numeric argument leaves the interval unchanged and sends a
                        // localized error.
                        cacheInterval = Integer.valueOf(args[0]);
                    } catch (NumberFormatException e) {
                        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "COMMAND_INVALID_INTEGER");
                        return;
                    }
                    player.sendMessage("Cache Interval Updated to "+args[0]);
                }
            }
        });

        // Runs every tick starting one tick after init; the counter starts at 20, so the first
        // clearing happens on the twentieth run and later ones every cacheInterval runs. Example
        // with the default of 5: clearings on runs 20, 25 and 30. An interval of zero or less
        // drops the counter to zero or below on each run, so the caches are cleared every tick.
        new BukkitRunnable() {
            int currentTick = 20;
            public void run() {
                currentTick--;
                if (currentTick > 0) {
                    return;
                }
                currentTick = cacheInterval;
                lastNullCacheSize = 0;
                lastCacheSize = 0;
                // Fresh maps replace the old ones instead of clearing them in place, given the old
                // entry count as their initial capacity. Only worlds currently loaded get a new
                // entry; any other world's cache is dropped and rebuilt lazily by
                // getClaimedRegionAt.
                Map<String, TLongHashSet> nullTemp = Maps.newHashMap();
                Map<String, TLongObjectHashMap<ClaimedRegion>> claimTemp = Maps.newHashMap();
                for (World world : Bukkit.getWorlds()) {
                    if (nullCache.containsKey(world.getName())) {
                        int nullSize = nullCache.get(world.getName()).size();
                        nullTemp.put(world.getName(), new TLongHashSet(nullSize));
                        lastNullCacheSize = lastNullCacheSize + nullSize;
                    }
                    if (cache.containsKey(world.getName())) {
                        int claimSize = cache.get(world.getName()).size();
                        claimTemp.put(world.getName(), new TLongObjectHashMap<>(claimSize));
                        lastCacheSize = lastCacheSize + claimSize;
                    }
                }
                nullCache = nullTemp;
                cache = claimTemp;
            }
        }.runTaskTimer(popura.getPlugin(), 1, 1);

        // Recorded so ensureOffThread can flag saves made on this thread.
        mainThread = Thread.currentThread();


        popura.getPlugin().getLogger().info("Fetching factions from database. Please Wait");
        long time = System.currentTimeMillis();
        // Temporary UUID index, used only to resolve allies in the second pass below.
        Map<UUID, Faction> factionUUIDMap = Maps.newHashMap();
        for (Record record : popura.getDSL().select().from(FactionDatabase.TABLE).fetch()) {
            String name = record.getValue(FactionDatabase.NAME);
            Faction faction = new Faction(name);
            faction.setUuid(UUID.fromString(record.getValue(FactionDatabase.UUID)));
            faction.setDtr(record.getValue(FactionDatabase.DTR));
            faction.setFrozen(record.getValue(FactionDatabase.FROZEN_UNTIL));
            faction.setMoney(record.getValue(FactionDatabase.MONEY));
            faction.setDtr(record.getValue(FactionDatabase.DTR));
            faction.setForceInvites(record.getValue(FactionDatabase.FORCE_INVITES));
            // Kicked players are stored as one comma-separated UUID string; splitting an empty
            // string yields a single empty piece, which the isEmpty test skips.
            for (String input : record.getValue(FactionDatabase.KICKED_PLAYER).split(Pattern.quote(","))) {
                if (!input.isEmpty()) {
                    faction.getKicked().add(UUID.fromString(input));
                }
            }
            // Allies are kept as raw text for now because an allied faction may come from a later
            // row; the loop after this one resolves them.
            faction.setTempAllyRawData(record.getValue(FactionDatabase.ALLIES));
            FactionType factionType = FactionType.NORMAL;
            try {
                // Spaces become underscores and letters become upper case before the enum lookup,
                // so a stored "a b" is looked up as A_B; an unknown name prints a message and
                // leaves NORMAL.
                factionType = FactionType.valueOf(record.getValue(FactionDatabase.FACTION_TYPE).replace(" ", "_").toUpperCase());
            } catch (IllegalArgumentException e) {
                System.out.println("could no parase " + name + " factions faction type. found " + record.getValue(FactionDatabase.FACTION_TYPE) + ". Defaulting back to normal");
            }
            faction.setFactionType(factionType);
            factions.add(faction);
            factionUUIDMap.put(faction.getUuid(), faction);
            factionMap.put(faction.getName(), faction);

        }
        // Second pass over all factions, now that each is in factionUUIDMap; UUIDs of factions
        // that no longer exist are skipped without a message.
        for (Faction faction : factions) {
            for (String input : faction.getTempAllyRawData().split(Pattern.quote(","))) {
                if (!input.isEmpty()) {
                    UUID uuid = UUID.fromString(input);
                    Faction otherFaction = factionUUIDMap.get(uuid);
                    if (otherFaction != null) {
                        faction.getAllies().add(otherFaction);
                    }
                }
            }

        }
        List<ClaimedRegion> cleanUp = new ArrayList<>();
        // Claims are loaded after factions because each row's owner is found through
        // factionByUUID; a row whose owner is missing is collected for deletion instead of being
        // kept.
        for (Record claimRecord : popura.getDSL().select().from(ClaimDatabase.TABLE).fetch()) {
            ClaimedRegion region = new ClaimedRegion();
            region.setOwner(factionByUUID(UUID.fromString(claimRecord.getValue(ClaimDatabase.FACTION))));
            region.setDtrLoss(claimRecord.getValue(ClaimDatabase.DTR_LOSS));
            region.setUuid(UUID.fromString(claimRecord.getValue(ClaimDatabase.UUID)));
            region.setMaxX(claimRecord.getValue(ClaimDatabase.MAX_X));
            region.setMaxZ(claimRecord.getValue(ClaimDatabase.MAX_Z));
            region.setMinX(claimRecord.getValue(ClaimDatabase.MIN_X));
            region.setMinZ(claimRecord.getValue(ClaimDatabase.MIN_Z));
            region.setWorld(claimRecord.getValue(ClaimDatabase.WORLD));
            region.setPriority(claimRecord.getValue(ClaimDatabase.PRIORITY));
            if (region.getOwner() == null) {
                cleanUp.add(region);
            } else {
               // The faction keeps a single claimed region reference, set from this row.
               region.getOwner().setClaimedRegion(region);
                claimedRegions.add(region);
            }
        }
        if (!cleanUp.isEmpty()) {
            popura.getPlugin().getLogger().severe("Found " + cleanUp.size() + " claims without faction. Cleaning these up");
            // Only rows with a UUID can be targeted, since the delete matches on that column.
            for (ClaimedRegion orphanRegion : cleanUp) {
                if (orphanRegion.getUuid() != null) {
                    popura.getDSL().delete(ClaimDatabase.TABLE).where(ClaimDatabase.UUID.eq(orphanRegion.getUuid().toString())).execute();
                }
            }
        }
        List<ClaimedRegionHome> orphanHomes = new ArrayList<>();
        // Homes come after claims because regionByID searches claimedRegions; homes whose claim
        // was not loaded, including claims just deleted as orphans, are removed from the database.
        for (Record record : popura.getDSL().select().from(HomeDatabase.TABLE).fetch()) {
            ClaimedRegionHome home = new ClaimedRegionHome();
            home.setUuid(UUID.fromString(record.getValue(HomeDatabase.UUID)));
            home.setX(record.getValue(HomeDatabase.X));
            home.setY(record.getValue(HomeDatabase.Y));
            home.setZ(record.getValue(HomeDatabase.Z));
            home.setWorld(record.getValue(HomeDatabase.WORLD));
            home.setClaimedRegion(regionByID(UUID.fromString(record.getValue(HomeDatabase.CLAIM))));
            if (home.getClaimedRegion() == null) {
                orphanHomes.add(home);
            } else {
                home.getClaimedRegion().setHome(home);
            }
        }
        if (!orphanHomes.isEmpty()) {
            popura.getPlugin().getLogger().severe("Found " + orphanHomes.size() + " home without region. Cleaning these up");
            for (ClaimedRegionHome invalid : orphanHomes) {
                if (invalid.getUuid() != null) {
                    popura.getDSL().delete(HomeDatabase.TABLE).where(HomeDatabase.UUID.eq(invalid.getUuid().toString())).execute();

                }
            }
        }
        // Players come last, since each may point at a faction. Each row is parsed in its own try
        // block, so a bad row is logged and skipped without stopping the rest, and a row that
        // fails is not put into playerMap.
        Result<Record> result = popura.getDSL().select().from(PlayerDatabase.TABLE).fetch();
        for (Record playerRecord : result) {
            FactionPlayer factionPlayer = new FactionPlayer();
            try {
                factionPlayer.setUuid(UUID.fromString(playerRecord.getValue(PlayerDatabase.UUID)));
                factionPlayer.setName(playerRecord.getValue(PlayerDatabase.LASTKNOWN_NAME));
                FactionRole role = FactionRole.MEMBER;
                // Role and chat mode fall back to MEMBER and GLOBAL when the stored text is not
                // the exact name of an enum constant, because valueOf is case-sensitive.
                String inputRole = playerRecord.getValue(PlayerDatabase.FACTION_ROLE);
                try {
                    role = FactionRole.valueOf(inputRole);
                } catch (IllegalArgumentException e) {
                    PopuraPlugin.getInstance().getLogger().severe("Could not parase faction role (" + inputRole + ") for " + factionPlayer.getUuid() + " ," + factionPlayer.getName() + " " + e.getClass());
                }
                factionPlayer.setRole(role);
                ChatMode chatMode = ChatMode.GLOBAL;
                String inputChatMode = playerRecord.getValue(PlayerDatabase.CHAT_MODE);
                try {
                    chatMode = ChatMode.valueOf(inputChatMode);
                } catch (IllegalArgumentException chatException) {
                    PopuraPlugin.getInstance().getLogger().severe("Could not parase chat mode (" + inputChatMode + ") for " + factionPlayer.getUuid() + " ," + factionPlayer.getName() + " " + chatException.getClass());
                }
                factionPlayer.setChatMode(chatMode);
                factionPlayer.setKill(playerRecord.getValue(PlayerDatabase.KILLS));
                factionPlayer.setDeath(playerRecord.getValue(PlayerDatabase.DEATHS));
                factionPlayer.setDiamondMined(playerRecord.getValue(PlayerDatabase.DIAMOND_MINED));
                factionPlayer.setPlayTime(playerRecord.getValue(PlayerDatabase.PLAY_TIME));
                factionPlayer.setMoney(playerRecord.getValue(PlayerDatabase.MONEY));
                factionPlayer.setKothCap(playerRecord.getValue(PlayerDatabase.KOTH_CAP));
                factionPlayer.setGoldMined(playerRecord.getValue(PlayerDatabase.GOLD_MINED));
                factionPlayer.setEmeraldMined(playerRecord.getValue(PlayerDatabase.EMERALD_MINED));
                factionPlayer.setCoalMined(playerRecord.getValue(PlayerDatabase.COAL_MINED));
                factionPlayer.setRedstoneMined(playerRecord.getValue(PlayerDatabase.REDSTONE_MINED));
                factionPlayer.setIronMined(playerRecord.getValue(PlayerDatabase.IRON_MINED));
                factionPlayer.setLapisMined(playerRecord.getValue(PlayerDatabase.LAPIS_MINED));
                // A null faction column, or a faction that no longer exists, leaves the player
                // loaded but factionless.
                String uuidString = playerRecord.getValue(PlayerDatabase.FACTION);
                if (uuidString != null) {
                    Faction faction = factionByUUID(UUID.fromString(uuidString));
                    if (faction != null) {
                        factionPlayer.setFaction(factionByUUID(UUID.fromString(uuidString)));
                        factionPlayer.getFaction().addPlayer(factionPlayer);
                    }
                }
                playerMap.put(factionPlayer.getUuid(), factionPlayer);
            } catch (Exception exception) {
                exception.printStackTrace();
                PopuraPlugin.getInstance().getLogger().severe("Unexpected exception while parasing " + factionPlayer.getUuid() + " " + factionPlayer.getName());
            }
        }
        // Claims must be ordered before any lookup. The cache reset event fired below tells
        // listeners to drop anything they derived from regions.
        sortClaim();

        // The top-ten lists are built only here, so they reflect the data as loaded and are not
        // refreshed later by this class.
        cacheQuery();
        long duration = System.currentTimeMillis() - time;
        System.out.println("Loading Faction data took " + duration + " millisecond");
        Bukkit.getPluginManager().callEvent(new RegionCacheInvalidateEvent());
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter what the other methods
     * see.
     */
    public List<Faction> getAllFactions() {
        return factions;
    }

    /**
     * Linear search by UUID over the live claims, returning null when none matches; used while
     * loading homes.
     */
    private ClaimedRegion regionByID(UUID id) {
        for (ClaimedRegion region : claimedRegions) {
            if (region.getUuid().equals(id)) {
                return region;
            }
        }
        return null;
    }

    /**
     * Linear search over factions; null when none matches.
     */
    private Faction factionByUUID(UUID uuid) {
        for (Faction faction : factions) {
            if (faction.getUuid().equals(uuid)) {
                return faction;
            }
        }
        return null;
    }

    /**
     * Returns null for players never loaded or removed at logout.
     */
    public FactionPlayer getPlayer(UUID player) {
        return playerMap.get(player);
    }

    public FactionPlayer getPlayer(Player player) {
        return playerMap.get(player.getUniqueId());
    }

    public void tear() {

    }

    /**
     * Prints each owner's name, then sorts by ascending priority, so a region with priority 1
     * comes before one with priority 5 and wins wherever both cover a point. Collections.sort is
     * stable, so equal priorities keep their load order. Reading each owner's name relies on every
     * listed region having an owner, which init ensures by leaving orphans out.
     */
    public void sortClaim() {
        for (ClaimedRegion claimedRegion : claimedRegions) {
            System.out.println("Sorting Claims: " + claimedRegion.getOwner().getName());
        }
        Collections.sort(claimedRegions, new Comparator<ClaimedRegion>() {
            @Override
            public int compare(ClaimedRegion o1, ClaimedRegion o2) {
                return o1.getPriority() - o2.getPriority();
            }
        });
    }

    /**
     * Collects each faction with at least one online member; the set merges a faction with several
     * online players into one entry.
     */
    public Set<Faction> getOnlineFaction() {
        Set<Faction> factions = new HashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            FactionPlayer factionPlayer = getPlayer(player);
            if (factionPlayer != null) {
                if (factionPlayer.getFaction() != null) {
                    factions.add(factionPlayer.getFaction());
                }
            }
        }
        return factions;
    }

    // Packs two ints into one long key (high word msw, low word lsw shifted to be non-negative).
    public static long combine(int msw, int lsw)
    {
        // Example: combine(1, 2) is 4294967296 + 2 + 2147483648 = 6442450946. Subtracting
        // Integer.MIN_VALUE adds 2^31 to the low part, so a negative lsw such as -1 becomes
        // 2147483647 and stays below the next high word. getClaimedRegionAt packs only coordinates
        // inside the short range, so each distinct (x, z) pair there gets a distinct key.
        return ((long) msw << 32) + lsw - Integer.MIN_VALUE;
    }

    /**
     * Per world, the packed (x, z) keys already found to lie outside every claim; the clearing
     * task and invalidateRegionCache replace these sets wholesale.
     */
    private Map<String, TLongHashSet> nullCache = Maps.newHashMap();

    /**
     * Per world, a map from packed (x, z) key to the region found at that point last time.
     */
    private Map<String, TLongObjectHashMap<ClaimedRegion>> cache = Maps.newHashMap();

    /**
     * Looks a point up in three steps: the empty-cell cache, then the region cache, then a scan of
     * claimedRegions in priority order, storing the answer in the matching cache. A point is
     * cached only when both coordinates lie strictly between -32768 and 32767; a point at x =
     * 40000, for example, always takes the full scan. Cached answers stay as they are until the
     * next clearing or an invalidateRegionCache call for that world.
     */
    public  ClaimedRegion getClaimedRegionAt(Position2D position2D) {
        boolean cacheable = position2D.getX() < 32767 && position2D.getX() > -32768 && position2D.getZ() < 32767 && position2D.getZ() > -32768;
        if (cacheable)  {
            TLongHashSet intSet  = nullCache.get(position2D.getWorld());
            if (intSet == null) {
                intSet = new TLongHashSet();
                nullCache.put(position2D.getWorld(), intSet);
            }
            // A known empty cell returns null without touching the region list.
            if (intSet.contains(combine(position2D.getX(), position2D.getZ()))) {
                return null;
            }
            TLongObjectHashMap<ClaimedRegion> map = cache.get(position2D.getWorld());
            if (map == null) {
                map = new TLongObjectHashMap<ClaimedRegion>();
                cache.put(position2D.getWorld(), map);
            }
            ClaimedRegion claimedRegion = map.get(combine(position2D.getX(), position2D.getZ()));
            if (claimedRegion != null) {
                return claimedRegion;
            }
        }
        // The first containing region in list order wins, so after sortClaim overlapping claims
        // resolve to the lowest priority value.
        for (ClaimedRegion claimedRegion : getClaimedRegions()) {
            if (claimedRegion.isInside(position2D)) {
                if (cacheable) {
                    TLongObjectHashMap<ClaimedRegion> map = cache.get(position2D.getWorld());
                    if (map == null) {
                        map = new TLongObjectHashMap<ClaimedRegion>();
                        cache.put(position2D.getWorld(), map);
                    }
                    map.put(combine(position2D.getX(), position2D.getZ()), claimedRegion);
                }
                return claimedRegion;
            }
        }
        if (cacheable) {
            TLongHashSet intSet  = nullCache.get(position2D.getWorld());
            if (intSet == null) {
                intSet = new TLongHashSet();
                nullCache.put(position2D.getWorld(), intSet);
            }
            // The miss is remembered, so the next query for the same cell returns at the first
            // check.
            intSet.add(combine(position2D.getX(), position2D.getZ()));
        }
        return null;
    }

    /**
     * Swaps in empty caches for one world and fires the event; call it after any change to a
     * region's bounds or to which regions claimedRegions holds in that world.
     */
    public void invalidateRegionCache(String world) {
        nullCache.put(world, new TLongHashSet());
        cache.put(world, new TLongObjectHashMap<ClaimedRegion>());
        Bukkit.getPluginManager().callEvent(new RegionCacheInvalidateEvent());

    }

    /**
     * Uploads the faction through the database context; the mutators call it from asynchronous
     * tasks.
     */
    public void save(Faction faction) {
        ensureOffThread();
        DSLContext dslContext = PopuraPlugin.getInstance().getPopura().getDSL();
        faction.upload(dslContext);
    }

    public void save(ClaimedRegion claimedRegion) {
        ensureOffThread();
        DSLContext dslContext = PopuraPlugin.getInstance().getPopura().getDSL();
        claimedRegion.upload(dslContext);
    }

    public void save(ClaimedRegionHome home) {
        ensureOffThread();
        DSLContext dslContext = PopuraPlugin.getInstance().getPopura().getDSL();
        home.upload(dslContext);
    }

    /**
     * When true, ensureOffThread skips its check entirely.
     */
    public static boolean ALLOW_SYNC_SAVE = false;

    /**
     * Dumps the current stack to standard error when running on the thread recorded in init, then
     * returns normally, so the save still goes ahead.
     */
    public void ensureOffThread() {
        if (ALLOW_SYNC_SAVE) {
            return;
        }
        if (Thread.currentThread() == mainThread) {
            Thread.dumpStack();
        }
    }

    public void save(Player player, FactionPlayer factionPlayer) {
        ensureOffThread();
        DSLContext dslContext = PopuraPlugin.getInstance().getPopura().getDSL();
        // Adds the time since the last login or save to the play time and restarts the clock, so
        // repeated saves count each span once. Example: play time 500, login time 1000 and now
        // 4000 give play time 3500 and login time 4000.
        factionPlayer.setPlayTime(factionPlayer.getPlayTime() + (System.currentTimeMillis() - factionPlayer.getLoginTime()));
        factionPlayer.setLoginTime(System.currentTimeMillis());
        factionPlayer.upload(dslContext);
    }

    /**
     * Uploads without touching play time, unlike the overload that takes a Player.
     */
    public void save(FactionPlayer factionPlayer) {
        ensureOffThread();
        DSLContext dslContext = PopuraPlugin.getInstance().getPopura().getDSL();
        factionPlayer.upload(dslContext);
    }

    /**
     * Lists only NORMAL factions, ten per page. Example: 23 factions give maxIndex 3, and a
     * requested page 5 is clamped to 3 and shows entries 21 to 23. With no factions maxIndex is 0,
     * the page becomes 1 and only the header and footer are sent. Filtering runs on the caller's
     * thread; sorting by online member count runs asynchronously on the private copy.
     */
    public void sendList(final Player player, final int index) {
        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_LIST_PREMESSAGE");
        final List<Faction> factionsCopy = new ArrayList<>(Collections2.filter(factions, new Predicate<Faction>() {
            @Override
            public boolean apply(@Nullable Faction faction) {
                return faction.getFactionType() == FactionType.NORMAL;
            }
        }));
        final int maxIndex =(int) Math.ceil(factionsCopy.size() / 10.0);
        final int fixedIndex = Math.max(Math.min(maxIndex, index), 1);
        new BukkitRunnable() {
            @Override
            public void run() {
                Collections.sort(factionsCopy, new Comparator<Faction>() {
                    @Override
                    public int compare(Faction o1, Faction o2) {
                        return o2.getOnlineMembers().size() - o1.getOnlineMembers().size();
                    }
                });
                // Indexes run from (page - 1) * 10 up to the smaller of page * 10 and the list
                // size; the shown rank is the index plus one.
                for (int i = (fixedIndex-1)*10; i < Math.min((fixedIndex-1)*10+10, factionsCopy.size()); i++) {
                    Faction faction = factionsCopy.get(i);
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_LIST", String.valueOf(i+1), faction);
                }
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_LIST_SUBMESSAGE", fixedIndex, maxIndex);

            }
        }.runTaskAsynchronously(popura.getPlugin());

    }

    /**
     * Throws IllegalStateException if any faction already holds the name ignoring case, which
     * includes this faction itself when only the letter case changes. The old key is removed
     * before the name changes because the map is keyed by name. The save goes through the faction
     * save thread's queue rather than a task here.
     */
    public void rename(final Faction faction, String name) {
        Preconditions.checkState(getFaction(name) == null);
        this.factionMap.remove(faction.getName());
        faction.setName(name);
        factionMap.put(faction.getName(), faction);
        PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);
    }

    public List<ClaimedRegion> getClaimedRegions() {
        return claimedRegions;
    }

    /**
     * Copies only the four bounds from newClaim onto the existing region, keeping its UUID, world,
     * home and priority; then it resets the cache for the region's world and saves the faction
     * asynchronously.
     */
    public void resizeClaim(final Faction faction, ClaimedRegion newClaim) {
        Preconditions.checkState(faction.getClaimedRegion() != null);
        faction.getClaimedRegion().setMaxX(newClaim.getMaxX());
        faction.getClaimedRegion().setMinX(newClaim.getMinX());
        faction.getClaimedRegion().setMaxZ(newClaim.getMaxZ());
        faction.getClaimedRegion().setMinZ(newClaim.getMinZ());
        invalidateRegionCache(faction.getClaimedRegion().getWorld());
        new BukkitRunnable() {
            @Override
            public void run() {
                save(faction);
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }

    /**
     * Requires the faction to have no claim. The region is appended without re-sorting, so lookups
     * check it after every region already in the list.
     */
    public void claim(final Faction faction, ClaimedRegion region) {
        Preconditions.checkState(faction.getClaimedRegion() == null);
        faction.setClaimedRegion(region);
        claimedRegions.add(region);
        invalidateRegionCache(region.getWorld());
        new BukkitRunnable() {
            @Override
            public void run() {
                save(faction);
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }

    /**
     * The refund applies getClaimCostForBlock to the inclusive area. Example: x from 10 to 19 and
     * z from 0 to 9 give 10 by 10 = 100 blocks and a refund of (100 - 60) * 1.25 = 50. Memory
     * changes at once; the claim and home rows are deleted later in an asynchronous task, and the
     * home only when the claim has a UUID.
     */
    public void unClaim(final Faction faction) {
        Preconditions.checkState(faction.getClaimedRegion() != null);
        claimedRegions.remove(faction.getClaimedRegion());
        final ClaimedRegion region = faction.getClaimedRegion();
        faction.setClaimedRegion(null);
        int xsize = Math.abs(region.getMaxX() - region.getMinX()) + 1;
        int zsize = Math.abs(region.getMaxZ() - region.getMinZ()) + 1;
        int totalBlocks = xsize * zsize;
        int cost = getClaimCostForBlock(totalBlocks);
        invalidateRegionCache(region.getWorld());
        faction.setMoney(faction.getMoney() + cost);
        new BukkitRunnable() {
            @Override
            public void run() {
                save(faction);
                DSLContext dslContext = popura.getDSL();
                if (region.getUuid() != null) {
                    dslContext.delete(ClaimDatabase.TABLE).where(ClaimDatabase.UUID.eq(region.getUuid().toString())).execute();
                    ClaimedRegionHome home = region.getHome();
                    if (home != null) {
                        if (home.getUuid() != null) {
                            dslContext.delete(HomeDatabase.TABLE).where(HomeDatabase.UUID.eq(home.getUuid().toString())).execute();
                        }
                    }
                }
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }

    /**
     * A player already in playerMap only gets a new name and login time. Otherwise the database is
     * queried asynchronously and the player is added when that task finishes, so getPlayer can
     * return null for a short time after login.
     */
    public void onLogin(final Player player) {
        final FactionPlayer factionPlayer = playerMap.get(player.getUniqueId());
        if (factionPlayer != null) {
            factionPlayer.setName(player.getName());
            factionPlayer.setLoginTime(System.currentTimeMillis());
            playerMap.put(player.getUniqueId(), factionPlayer);
            new BukkitRunnable() {
                @Override
                public void run() {
                    save(player, factionPlayer);
                }
            }.runTaskAsynchronously(popura.getPlugin());
        } else {
            new BukkitRunnable() {
                @Override
                public void run() {
                    Result<Record> result = popura.getDSL().select().from(PlayerDatabase.TABLE).where(PlayerDatabase.UUID.eq(player.getUniqueId().toString())).limit(1).fetch();
                    final FactionPlayer factionPlayer = new FactionPlayer();
                    factionPlayer.setName(player.getName());
                    factionPlayer.setLoginTime(System.currentTimeMillis());
                    if (result.isEmpty()) {
                        // A player with no stored row gets starter items and 100 money; the items
                        // are added in a task on the server thread, where Bukkit inventories are
                        // handled.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                ItemStack rod = new ItemStack(Material.FISHING_ROD);
                                rod.addEnchantment(Enchantment.LURE, 2);
                                ItemStack potato = new ItemStack(Material.BAKED_POTATO, 16);
                                ItemStack sapling = new ItemStack(Material.SAPLING, 4);
                                ItemStack wood = new ItemStack(Material.LOG, 8);
                                player.getInventory().addItem(rod);
                                player.getInventory().addItem(potato);
                                player.getInventory().addItem(sapling);
                                player.getInventory().addItem(wood);
                            }
                        }.runTask(PopuraPlugin.getInstance());
                        factionPlayer.setMoney(100);
                        factionPlayer.setUuid(player.getUniqueId());
                    } else {
                        // The faction column is not read on this path, so the player is loaded
                        // without a faction.
                        Record playerRecord = result.get(0);
                        try {
                            factionPlayer.setUuid(UUID.fromString(playerRecord.getValue(PlayerDatabase.UUID)));
                            FactionRole role = FactionRole.MEMBER;
                            String inputRole = playerRecord.getValue(PlayerDatabase.FACTION_ROLE);
                            try {
                                role = FactionRole.valueOf(inputRole);
                            } catch (IllegalArgumentException e) {
                                PopuraPlugin.getInstance().getLogger().severe("Could not parase faction role (" + inputRole + ") for " + factionPlayer.getUuid() + " ," + factionPlayer.getName() + " " + e.getClass());
                            }
                            factionPlayer.setRole(role);
                            ChatMode chatMode = ChatMode.GLOBAL;
                            String inputChatMode = playerRecord.getValue(PlayerDatabase.CHAT_MODE);
                            try {
                                chatMode = ChatMode.valueOf(inputChatMode);
                            } catch (IllegalArgumentException chatException) {
                                PopuraPlugin.getInstance().getLogger().severe("Could not parase chat mode (" + inputChatMode + ") for " + factionPlayer.getUuid() + " ," + factionPlayer.getName() + " " + chatException.getClass());
                            }
                            factionPlayer.setChatMode(chatMode);
                            factionPlayer.setKill(playerRecord.getValue(PlayerDatabase.KILLS));
                            factionPlayer.setDeath(playerRecord.getValue(PlayerDatabase.DEATHS));
                            factionPlayer.setDiamondMined(playerRecord.getValue(PlayerDatabase.DIAMOND_MINED));
                            factionPlayer.setPlayTime(playerRecord.getValue(PlayerDatabase.PLAY_TIME));
                            factionPlayer.setMoney(playerRecord.getValue(PlayerDatabase.MONEY));
                            factionPlayer.setKothCap(playerRecord.getValue(PlayerDatabase.KOTH_CAP));
                            factionPlayer.setEmeraldMined(playerRecord.getValue(PlayerDatabase.EMERALD_MINED));
                            factionPlayer.setCoalMined(playerRecord.getValue(PlayerDatabase.COAL_MINED));
                            factionPlayer.setRedstoneMined(playerRecord.getValue(PlayerDatabase.REDSTONE_MINED));
                            factionPlayer.setIronMined(playerRecord.getValue(PlayerDatabase.IRON_MINED));
                            factionPlayer.setLapisMined(playerRecord.getValue(PlayerDatabase.LAPIS_MINED));
                            factionPlayer.setGoldMined(playerRecord.getValue(PlayerDatabase.GOLD_MINED));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            PopuraPlugin.getInstance().getLogger().severe("Unexpected exception while parasing " + factionPlayer.getUuid() + " " + factionPlayer.getName());
                        }
                    }
                    // The player is stored, then saved in a further asynchronous task, and that
                    // save through save(Player, FactionPlayer) also restarts the play time clock.
                    playerMap.put(player.getUniqueId(), factionPlayer);
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            save(player, factionPlayer);
                        }
                    }.runTaskAsynchronously(popura.getPlugin());
                }
            }.runTaskAsynchronously(popura.getPlugin());

        }

    }

    /**
     * Drops the alliance and any pending requests in both directions, tells both factions,
     * refreshes the name tags of their online members and saves both asynchronously. Calling it
     * for factions that were not allied only sends the messages and saves, since the removals find
     * nothing.
     */
    public void unAlly(final Faction faction, final Faction other) {
        faction.getAllies().remove(other);
        other.getAllies().remove(faction);
        faction.getAllyInvitation().remove(other.getUuid());
        other.getAllyInvitation().remove(faction.getUuid());

        faction.sendLocalizedText("FACTION_ALLY_BROKE", other);
        other.sendLocalizedText("FACTION_ALLY_BROKE", faction);
        resendNameTags(faction);
        resendNameTags(other);
        new BukkitRunnable() {
            @Override
            public void run() {
                save(faction);
                save(other);
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }
    /**
     * If faction's request list already holds other's UUID, other asked first and this call
     * accepts; otherwise it records faction's request on other's list, once, and notifies both.
     * Acceptance stops with a message, before any save, when either side already has the
     * configured maximum number of allies.
     */
    public void attemptAlly(final Faction faction, final Faction other) {
        if (!faction.getAllyInvitation().contains(other.getUuid())) {
            if (!other.getAllyInvitation().contains(faction.getUuid())) {
                other.getAllyInvitation().add(faction.getUuid());
            }
            faction.sendLocalizedText("FACTION_ALLY_SENT_REQUEST", other);
            other.sendLocalizedText("FACTION_ALLY_RECIEVED_REQUEST", faction);
        } else {
            if (faction.getAllies().size() >= PopuraPlugin.getInstance().getPopura().getPopuraConfig().getMaxAlly()) {
                faction.sendLocalizedText("FACTION_ALLY_SELF_FULL", other);
                return;
            }
            if (other.getAllies().size() >= PopuraPlugin.getInstance().getPopura().getPopuraConfig().getMaxAlly()) {
                other.sendLocalizedText("FACTION_ALLY_TARGET_FULL", faction);
                return;
            }
            faction.getAllies().add(other);
            other.getAllies().add(faction);
            faction.getAllyInvitation().remove(other.getUuid());
            other.getAllyInvitation().remove(faction.getUuid());
            faction.sendLocalizedText("FACTION_ALLY_SUCCESS", other);
            other.sendLocalizedText("FACTION_ALLY_SUCCESS", faction);
            resendNameTags(faction);
            resendNameTags(other);
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                save(faction);
                save(other);
            }
        }.runTaskAsynchronously(popura.getPlugin());

    }

    /**
     * For each online member, the name tag manager resends tags to that player with a notice.
     */
    private void resendNameTags(Faction faction) {
        for (Player player : faction.getOnlineMembers()) {
            popura.getNameTagManager().resendAllWithNotify(player);
        }
    }

    /**
     * The player must already be in playerMap, since its entry is used directly. A null invitation
     * is allowed for joins without one. Only the faction is saved afterwards.
     */
    public void join(final Player player, final Faction faction, final FactionInvitation invitation) {
        FactionPlayer factionPlayer = playerMap.get(player.getUniqueId());
        if (invitation != null) {
            faction.getInvitation().remove(invitation);
        }
        faction.addPlayer(factionPlayer);
        factionPlayer.setRole(FactionRole.MEMBER);
        playerMap.put(player.getUniqueId(), factionPlayer);
        new BukkitRunnable() {
            @Override
            public void run() {
                save(faction);
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }

    /**
     * Removes by equality with the given invitation object, then saves the faction.
     */
    public void unInvite(final Faction faction, final FactionInvitation invitation) {
        faction.getInvitation().remove(invitation);
        new BukkitRunnable() {
            @Override
            public void run() {
                save(faction);
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }

    /**
     * The name match is case-sensitive; null when no invitation matches.
     */
    public FactionInvitation getInvitation(Faction faction, String name) {
        for (FactionInvitation invitation : faction.getInvitation()) {
            if (invitation.getName().equals(name)) {
                return invitation;
            }
        }
        return null;
    }

    /**
     * Matches by player UUID, so it still finds the invitation after the player changes name.
     */
    public FactionInvitation getInvitation(Faction faction, Player player) {
        for (FactionInvitation invitation : faction.getInvitation()) {
            if (invitation.getUuid().equals(player.getUniqueId())) {
                return invitation;
            }
        }
        return null;
    }

    /**
     * Without force, a leader cannot leave: the precondition throws IllegalStateException. A kick
     * also adds the UUID to the kicked list, and then the faction is saved as well as the player.
     */
    public void leave(final Faction faction, final FactionPlayer player, boolean force, boolean kick) {
        if (!force) {
            Preconditions.checkState(player.getRole() != FactionRole.LEADER);
        }
        if (kick) {
            faction.getKicked().add(player.getUuid());
        }
        faction.removePlayer(player);
        faction.sendLocalizedText("FACTION_MEMBER_LEFT", player);
        new BukkitRunnable() {
            @Override
            public void run() {
                save(player);
                if (kick) {
                    save(faction);
                }
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }
    /**
     * Throws IllegalStateException when the player already has an invitation from this faction.
     */
    public void invite(final Faction faction, Player player) {
        Preconditions.checkState(getInvitation(faction, player) == null);
        FactionInvitation invitation = new FactionInvitation(faction, player.getUniqueId(), player.getName());
        faction.getInvitation().add(invitation);
        new BukkitRunnable() {
            @Override
            public void run() {
                save(faction);
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }

    /**
     * Requires a leader: the leader is read before anything changes and receives the whole faction
     * balance. Allies are broken over a copy of the ally set because unAlly removes from that set
     * while the loop runs.
     */
    public void removeFaction(final Faction faction) {
        FactionPlayer factionPlayer = faction.getLeader();
        final ClaimedRegion claimedRegion = faction.getClaimedRegion();
        factions.remove(faction);
        factionMap.remove(faction.getName());
        for (Faction others : Lists.newArrayList(faction.getAllies())) {
            unAlly(faction, others);
        }
        if (faction.getClaimedRegion() != null) {
            ClaimedRegion region = faction.getClaimedRegion();
            claimedRegions.remove(faction.getClaimedRegion());
            faction.setClaimedRegion(null);
            int xsize = Math.abs(region.getMaxX() - region.getMinX()) + 1;
            int zsize = Math.abs(region.getMaxZ() - region.getMinZ()) + 1;
            int totalBlocks = xsize * zsize;
            // The refund here is 2.5 per block above 60. Example: 100 blocks give (100 - 60) * 2.5
            // = 100 money, added to the faction before its balance passes to the leader.
            totalBlocks = totalBlocks - 60;
            if (totalBlocks < 0) {
                totalBlocks = 0;
            }
            faction.setMoney(faction.getMoney() + (int)(totalBlocks * 2.5));
        }
        factionPlayer.setMoney(factionPlayer.getMoney() + faction.getMoney());
        faction.setMoney(0);
        faction.setRemoved(true);
        // Members stay in the faction's player list, so the task below can still save each one.
        for (FactionPlayer player : faction.getPlayers()) {
            player.setFaction(null);
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                // This database work runs after the method returns: members are saved, then the
                // faction row, its claim row and the claim's home row are deleted.
                for (FactionPlayer player : faction.getPlayers()) {
                    save(player);
                }
                DSLContext dslContext = popura.getDSL();
                dslContext.delete(FactionDatabase.TABLE).where(FactionDatabase.UUID.eq(faction.getUuid().toString())).execute();
                if (claimedRegion != null) {
                    if (claimedRegion.getUuid() != null) {
                        dslContext.delete(ClaimDatabase.TABLE).where(ClaimDatabase.UUID.eq(claimedRegion.getUuid().toString())).execute();
                        ClaimedRegionHome home = claimedRegion.getHome();
                        if (home != null) {
                            if (home.getUuid() != null) {
                                dslContext.delete(HomeDatabase.TABLE).where(HomeDatabase.UUID.eq(home.getUuid().toString())).execute();
                            }
                        }
                    }
                }
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }
    /**
     * Case-insensitive through factionMap; null when no faction has the name.
     */
    public Faction getFaction(String name) {
        return factionMap.get(name);
    }
    /**
     * The creator must already be in playerMap. The new faction starts with DTR 0.1, the
     * configured force-invite setting and the creator as LEADER.
     */
    public void createFaction(final Player player, String name) {
        final Faction faction = new Faction(name);
        faction.setDtr(0.1);
        faction.setForceInvites(PopuraPlugin.getInstance().getPopura().getPopuraConfig().getForceInvites());
        FactionPlayer factionPlayer = playerMap.get(player.getUniqueId());
        faction.addPlayer(factionPlayer);
        factionPlayer.setRole(FactionRole.LEADER);
        factions.add(faction);
        factionMap.put(faction.getName(), faction);
        new BukkitRunnable() {
            @Override
            public void run() {
                save(faction);
            }
        }.runTaskAsynchronously(popura.getPlugin());
    }

    /**
     * Saves on the calling thread rather than in a task. A player without a faction is first
     * dropped from playerMap and will be reloaded from the database by onLogin; faction members
     * stay cached.
     */
    public void onLogout(Player player) {
        FactionPlayer factionPlayer = getPlayer(player);
        if (factionPlayer == null) {
            return;
        }
        if (factionPlayer.getFaction() == null) {
            playerMap.remove(player.getUniqueId());
        }
        save(player, factionPlayer);
    }

    /**
     * The first 60 blocks are free, then each costs 1.25, truncated. Examples: 60 gives 0, 61
     * gives 1 and 100 gives 50.
     */
    public int getClaimCostForBlock(int blocks) {
        return (int)(Math.max(0, (blocks - 60)) * 1.25);
    }

    /**
     * Top-ten faction names per ranking, filled once by cacheQuery; only MONEY, KILLS, DEATH and
     * DIAMOND ever get an entry.
     */
    private Map<PlayerDataType, List<String>> ftopCache = Maps.newHashMap();

    /**
     * Maps factions to names and keeps at most the first ten in list order.
     */
    public  List<String> transform(List<Faction> list) {
        return FluentIterable.from(Lists.newArrayList(Collections2.transform(list, new Function<Faction, String>() {
            @Override
            public String apply(@Nullable Faction faction) {
                return faction.getName();
            }
        }))).limit(10).toList();
    }

    /**
     * Reuses one copy of the faction list for four sorts, each in descending order: money, then
     * the sums of members' kills, deaths and diamonds mined. Collections.sort is stable, so
     * factions tied in one ranking keep their order from the previous sort. Member totals are
     * recomputed on every comparison.
     */
    private void cacheQuery() {
        List<Faction> clone = Lists.newArrayList(factions);
        Collections.sort(clone, new Comparator<Faction>() {
            @Override
            public int compare(Faction o1, Faction o2) {
                return Long.compare(o2.getMoney(), o1.getMoney());
            }
        });
        ftopCache.put(PlayerDataType.MONEY, transform(clone));
        Collections.sort(clone, new Comparator<Faction>() {
            @Override
            public int compare(Faction o1, Faction o2) {
                int o1Kill = 0;
                for (FactionPlayer factionPlayer : o1.getPlayers()) {
                    o1Kill += factionPlayer.getKill();
                }
                int o2Kill = 0;
                for (FactionPlayer factionPlayer : o2.getPlayers()) {
                    o2Kill += factionPlayer.getKill();
                }
                return o2Kill - o1Kill;
            }
        });
        ftopCache.put(PlayerDataType.KILLS, transform(clone));

        Collections.sort(clone, new Comparator<Faction>() {
            @Override
            public int compare(Faction o1, Faction o2) {
                int o1Deaths = 0;
                for (FactionPlayer factionPlayer : o1.getPlayers()) {
                    o1Deaths += factionPlayer.getDeath();
                }
                int o2Deaths = 0;
                for (FactionPlayer factionPlayer : o2.getPlayers()) {
                    o2Deaths += factionPlayer.getDeath();
                }
                return o2Deaths - o1Deaths;
            }
        });
        ftopCache.put(PlayerDataType.DEATH, transform(clone));

        Collections.sort(clone, new Comparator<Faction>() {
            @Override
            public int compare(Faction o1, Faction o2) {
                int o1Diamonds = 0;
                for (FactionPlayer factionPlayer : o1.getPlayers()) {
                    o1Diamonds += factionPlayer.getDiamondMined();
                }
                int o2Diamonds = 0;
                for (FactionPlayer factionPlayer : o2.getPlayers()) {
                    o2Diamonds += factionPlayer.getDiamondMined();
                }
                return o2Diamonds - o1Diamonds;
            }
        });
        ftopCache.put(PlayerDataType.DIAMOND, transform(clone));

    }
    /**
     * True only for the four types that cacheQuery stores.
     */
    public boolean isDataQueryAble(PlayerDataType input) {
        return ftopCache.containsKey(input);
    }
    /**
     * Throws IllegalStateException for other types; the list holds up to ten names, highest first.
     */
    public List<String> queryTopTen(PlayerDataType type) {
        Preconditions.checkState(isDataQueryAble(type));
        return ftopCache.get(type);
    }
    /**
     * Creates empty collections; nothing is loaded until init runs.
     */
    public FactionDataManager(Popura popura) {
        this.factions = new ArrayList<Faction>();
        this.playerMap = Collections.synchronizedMap(new HashMap<UUID, FactionPlayer>());
        this.factionMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.claimedRegions = new ArrayList<ClaimedRegion>();
        this.popura = popura;
    }

}

/*
 * Tracks combat tags as per-player expiry times in milliseconds and shows each tagged player a
 * client-side wall of colored glass. init registers three listeners, loads combat-tag.yml, adds
 * command conditions that refuse faction home, leave, force-leave and kick during a tag, then
 * calls reload and starts the combat logger manager. applyAttack and applyDamage start or extend a
 * tag, while update, resend and removeGlass send the fake blocks. The glass map and color are
 * shared with PreventGlassDisapearing, which rewrites outgoing block packets for those locations.
 */
package net.obsaren.popura.combattag;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.CommandRegistry;
import net.obsaren.common.command.condition.Condition;
import net.obsaren.common.config.ConfigurationWrapper;
import net.obsaren.popura.PopuraPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class CombatTagManager implements Listener
{
    private PopuraPlugin plugin;
    
    /**
     * Glass locations per player, read directly by PreventGlassDisapearing; being a WeakHashMap,
     * an entry also goes once its Player object is no longer reachable.
     */
    Map<Player, List<Location>> map;
    /**
     * Data value sent with every fake glass block and written into rewritten packets; reload
     * replaces the constructor value with glass-color.
     */
    byte color;
    
    /**
     * Tag end times as epoch milliseconds; a player with no entry, or with a time already passed,
     * counts as untagged.
     */
    private WeakHashMap<Player, Long> expire;
    private int tagSecondAttack;
    private int tagSecondDamage;
    /**
     * Set once in init from skip-scoreboard; reload does not touch it.
     */
    boolean skipScoreboard;
    
    private ConfigurationWrapper config;
    /**
     * Built during field initialization with this manager, but its own init only runs at the end
     * of init.
     */
    private CombatLoggerManager combatLoggerManager = new CombatLoggerManager(this);
    
    public CombatTagManager(PopuraPlugin plugin) {
        this.plugin = plugin;
        map = new WeakHashMap<>();
        expire = new WeakHashMap<>();
        tagSecondAttack = 30;
        tagSecondDamage = 5;
        color = 5;
    }

    public void init() {
        getPlugin().getServer().getPluginManager().registerEvents(this, this.plugin);
        getPlugin().getServer().getPluginManager().registerEvents(new CombatTagListener(this), getPlugin());
        getPlugin().getServer().getPluginManager().registerEvents(new GlitchPreventListener(this), getPlugin());
        
        // config must be assigned before reload below, which reads every value from it.
        this.config = new ConfigurationWrapper("combat-tag.yml", getPlugin());
        this.skipScoreboard = this.config.getConfig().getBoolean("skip-scoreboard");
        
        Condition notinCombat = new Condition()
        {
            @Override
            public boolean canProcess(Player player, String[] strings) {
                if (isCombatTagActive(player)) {
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "COMBAT_TAGGED_DENIED");
                    return false;
                }
                return true;
            }
        };
        
        CommandRegistry.getInstance().provideCondition("f home", notinCombat);
        Condition mustNotBeTagged = new Condition() {
            @Override
            public boolean canProcess(Player player, String[] strings) {
                if (isCombatTagActive(player)) {
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "COMBAT_TAGGED_DENIED_F_FORCELEAVE");
                    return false;
                }
                return true;
            }
        };
        // One condition object guards both force-leave spellings with the same message.
        CommandRegistry.getInstance().provideCondition("f forceleave", mustNotBeTagged);
        CommandRegistry.getInstance().provideCondition("f fleave", mustNotBeTagged);
        CommandRegistry.getInstance().provideCondition("f leave", new Condition() {
            @Override
            public boolean canProcess(Player player, String[] strings) {
                if (isCombatTagActive(player)) {
                    SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "COMBAT_TAGGED_DENIED_F_LEAVE");
                    return false;
                }
                return true;
            }
        });
        
        // Checks the named target, not the sender, and sends the denial to the sender; with no
        // argument or an offline name the command is allowed.
        CommandRegistry.getInstance().provideCondition("f kick", new Condition() {
            @Override
            public boolean canProcess(Player player, String[] args) {
                if (args.length > 0) {
                    Player target = Bukkit.getPlayer(args[0]);
                    if (target != null && isCombatTagActive(target)) {
                        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "COMBAT_TAGGED_DENIED");
                        return false;
                    }
                }
                return true;
            }
        });
        
        reload();

        this.combatLoggerManager.init();

        // Throwable is caught so that a failure here, including a linkage error from the packet
        // classes, only prints the exception class and leaves the rest of the manager working.
        try {
            PreventGlassDisapearing.tryRegister(this);
        } catch (Throwable t) {
            System.err.print("Failed to register packet listener (not on syuu?): " + t.getClass());
        }
    }
    
    @EventHandler
    public void onPlayerPreProcessCommand(final PlayerCommandPreprocessEvent event) {
        if (isCombatTagActive(event.getPlayer())) {
            // Example: "/essentials:spawn here" becomes "essentials:spawn" after taking the first
            // word, lowercasing and dropping every slash, then the part after the colon leaves
            // "spawn", which is blocked.
            String cmd = event.getMessage().split(" ")[0].toLowerCase().replace("/", "");
            if (cmd.contains(":")) {
                cmd = cmd.split(Pattern.quote(":"), -1)[1];
            }
            if (cmd.equalsIgnoreCase("spawn")) {
                SyuuCommon.getInstance().getTranslation().sendLocalizedText(event.getPlayer(), "COMBAT_TAGGED_DENIED");
                event.setCancelled(true);
                return;
            }
        }
    }
    
    public void tear(){
        this.combatLoggerManager.tear();
    }
    
    /**
     * If a key is not set, both tag lengths fall back to 30 seconds; glass-color is read as an int
     * and narrowed to a byte.
     */
    public void reload(){
        this.tagSecondAttack = this.config.getConfig().getInt("tag-second-attack", 30);
        this.tagSecondDamage = this.config.getConfig().getInt("tag-second-damage", 30);
        this.color = (byte) this.config.getConfig().getInt("glass-color");
    }
    
    public boolean isTagOnAttack() {
        return (tagSecondAttack> 0);
    }
    
    public boolean isTagOnDamage() {
        return (tagSecondDamage > 0);
    }
    
    /**
     * A tag is only replaced when the time left is not longer than the new length. Example with 30
     * s: 20 s left becomes 30 s, while applyDamage with 5 s and 20 s left keeps the 20 s.
     */
    public void applyAttack(Player player) {
        long dura = (tagSecondAttack * 1000);
        if (isCombatTagActive(player) && getMillisecondLeft(player) > dura) {
            return;
        }
        expire.put(player, System.currentTimeMillis() + dura);
    }
    
    public void applyDamage(Player player) {
        long dura = (tagSecondDamage * 1000);
        if (isCombatTagActive(player) && getMillisecondLeft(player) > dura) {
            return;
        }
        expire.put(player, System.currentTimeMillis() + dura);
    }
    
    /**
     * Clamped at zero, so an expired entry reads as 0 rather than a negative count.
     */
    public long getMillisecondLeft(Player player) {
       return expire.containsKey(player) ? Math.max(expire.get(player) - System.currentTimeMillis(), 0) : 0;
    }

    public boolean isCombatTagActive(Player player) {
        return expire.containsKey(player) ? System.currentTimeMillis() < expire.get(player) : false;
    }
    
    public void untag(Player player) {
        expire.remove(player);
    }
    
    public List<Location> getBlocks(Player player) {
        return map.get(player);
    }

    /**
     * Restores the real block at each old location absent from the new list, then sends glass for
     * every new location and stores the new list.
     */
    public void update(Player player, List<Location> toUpdate) {
        if (map.containsKey(player)) {
            // The entry is removed before restore packets go out, so PreventGlassDisapearing finds
            // no entry and does not turn them back into glass.
            List<Location> oldData = map.remove(player);
            for (Location location : oldData) {
                if (!toUpdate.contains(location)) {
                    Block block = location.getBlock();
                    player.sendBlockChange(location, block.getTypeId(), block.getData());
                }
            }
            for(Location location : toUpdate) {
                // Block id 95 with the current color as data, the same pair the packet listener
                // writes.
                player.sendBlockChange(location, 95, color);
            }
            map.put(player, toUpdate);
        } else {
            for(Location location : toUpdate) {
                player.sendBlockChange(location, 95, color);
            }
            map.put(player, toUpdate);
        }
    }
    
    public void resend(Player player) {
        if (isRunning(player)) {
            for(Location location : map.get(player)) {
                player.sendBlockChange(location, 95, color);
            }
        }
    }

    /**
     * Leaving clears both the tag and the glass record so neither map keeps the player.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event){
        expire.remove(event.getPlayer());
        map.remove(event.getPlayer());
    }

    @EventHandler
    public void onPlayerKick(PlayerKickEvent event){
        expire.remove(event.getPlayer());
        map.remove(event.getPlayer());
    }
    
    public boolean isRunning(Player player) {
        return map.containsKey(player);
    }
    
    /**
     * Like update, the entry is removed before the real blocks are resent so the packet listener
     * leaves them unchanged.
     */
    public void removeGlass(Player player){
        if (map.containsKey(player)) {
           List<Location> positions = map.remove(player);
           for(Location location : positions) {
               Block block = location.getBlock();
               player.sendBlockChange(location, block.getTypeId(), block.getData());
           }
        }
    }

    public int getTagSecondAttack() {
        return this.tagSecondAttack;
    }

    public int getTagSecondDamage() {
        return this.tagSecondDamage;
    }

    public PopuraPlugin getPlugin() {
        return this.plugin;
    }
}

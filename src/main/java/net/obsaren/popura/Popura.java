/*
 * Wires up a faction plugin's runtime: the constructor creates managers that keep a reference to
 * this object, and launch() loads the config, opens a MySQL connection, runs the bundled schema
 * statements and initialises faction data. It then registers commands, listeners, repeating tasks
 * and permissions, and starts the remaining managers. stop() tears down faction data, the save
 * task and combat tagging, in that order. Shared services are held in fields, and other components
 * reach them through the getters here. launch() must finish before getDSL() or stop() is used,
 * because the database connection and the combat tag manager are only created inside it.
 */
package net.obsaren.popura;

import java.io.InputStream;

import lombok.Getter;
import lombok.Setter;

import net.obsaren.common.command.CommandRegistry;
import net.obsaren.common.shade.org.apache.commons.io.IOUtils;
import net.obsaren.common.shade.org.jooq.DSLContext;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.common.utils.MySQLDatabaseConnection;
import net.obsaren.popura.claim.ClaimListener;
import net.obsaren.popura.claim.PilarRenderer;
import net.obsaren.popura.claim.ProtectionListener;
import net.obsaren.popura.claim.SafeZoneListener;
import net.obsaren.popura.combattag.CombatTagManager;
import net.obsaren.popura.command.FocusCommand;
import net.obsaren.popura.command.PayCommand;
import net.obsaren.popura.command.StatsCommand;
import net.obsaren.popura.command.admin.FactionAdmin;
import net.obsaren.popura.command.faction.FactionCommand;
import net.obsaren.popura.command.faction.money.EconomyCommand;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.listener.ChatListener;
import net.obsaren.popura.listener.FactionListener;
import net.obsaren.popura.listener.ShopListener;
import net.obsaren.popura.nametag.NameTagManager;
import net.obsaren.popura.tab.FactionTabManager;
import net.obsaren.popura.task.DTRRegenerationTask;
import net.obsaren.popura.task.FactionSaveThread;
import net.obsaren.popura.util.SoulBoundUtils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

public class Popura {

    @Getter
    private final JavaPlugin plugin;

    @Getter
    private MySQLDatabaseConnection databaseConnection;

    @Getter
    private FactionDataManager factionDataManager;

    @Getter
    private NameTagManager nameTagManager;

    @Getter
    private PilarRenderer pilarRenderer;

    @Getter
    private FactionSaveThread factionSaveThread;

    /**
     * Built in the constructor and started in launch(); it has no getter, so only this class can
     * reach it.
     */
    private AutoRebootManager autoRebootManager;

    @Getter
    private CombatTagManager combatTagManager;

    private SoulBoundUtils soulBoundUtils = new SoulBoundUtils();

    @Getter
    private DeathBanManager deathBanManager = new DeathBanManager();

    @Getter
    private PopuraConfig popuraConfig;

    /**
     * Read by PopuraConfig.getDeathBan, which returns a fixed length instead of permission-based
     * bans while this is true.
     */
    @Getter
    @Setter
    private boolean eotw;

    @Getter
    private ClaimListener claimListener = new ClaimListener();

    /**
     * Field initialisers run before the constructor body, so plugin is still null when this
     * manager receives this.
     */
    @Getter
    private FactionTabManager factionTabManager = new FactionTabManager(this);

    /**
     * Rereads the config file from disk and swaps in a new PopuraConfig snapshot; anyone holding
     * the old instance keeps its old values.
     */
    public void reloadConfig() {
        plugin.reloadConfig();
        this.popuraConfig = new PopuraConfig(plugin.getConfig());

    }

    public void launch() throws Exception {
        // Writes the bundled default config only when none exists, so the database section read
        // below is present on a first start.
        plugin.saveDefaultConfig();
        reloadConfig();

        // Null if the config has no database section, in which case the setters below throw and
        // onEnable disables the plugin.
        final ConfigurationSection databaseSection = plugin.getConfig().getConfigurationSection("database");

        this.databaseConnection = new MySQLDatabaseConnection();
        databaseConnection.setUsername(databaseSection.getString("username"));
        databaseConnection.setPassword(databaseSection.getString("password"));
        databaseConnection.setHost(databaseSection.getString("host"));
        databaseConnection.setPort(databaseSection.getInt("port"));
        databaseConnection.setDatabase(databaseSection.getString("database"));

        databaseConnection.connect();

        final String tables;
        // getResource is null if tables.sql is not bundled; try-with-resources closes the stream
        // even when reading fails.
        try (InputStream tablesStream = plugin.getResource("tables.sql")) {
            tables = IOUtils.toString(tablesStream);
        }

        // Each piece between semicolons runs as its own statement in file order, so no statement
        // may contain a semicolon inside a literal.
        for (String query : tables.split(";")) {
            databaseConnection.getDslContext().execute(query);
        }

        // Runs after the schema statements, so the tables exist before faction data starts up.
        factionDataManager.init();

        CommandRegistry.getInstance().registerCommand(FactionCommand.INSTANCE);
        CommandRegistry.getInstance().registerCommand(new FactionAdmin());
        CommandRegistry.getInstance().registerCommand(new EconomyCommand());
        CommandRegistry.getInstance().registerCommand(new StatsCommand());
        CommandRegistry.getInstance().registerCommand(new FocusCommand());
        CommandRegistry.getInstance().registerCommand(new PayCommand());

        plugin.getServer().getPluginManager().registerEvents(claimListener, plugin);
        plugin.getServer().getPluginManager().registerEvents(new ProtectionListener(), plugin);
        plugin.getServer().getPluginManager().registerEvents(new FactionListener(), plugin);
        plugin.getServer().getPluginManager().registerEvents(new ChatListener(), plugin);
        plugin.getServer().getPluginManager().registerEvents(new SafeZoneListener(), plugin);

        // 200 ticks is 10 seconds at 20 ticks per second, for both the first delay and the period,
        // on the main thread.
        new DTRRegenerationTask().runTaskTimer(plugin, 200, 200);

        // 6000 ticks is 5 minutes; this runs off the main thread.
        factionSaveThread.runTaskTimerAsynchronously(plugin, 6000, 6000);

        this.pilarRenderer.init(plugin);

        CommandUtils.registerPermission("popura.moderate", PermissionDefault.OP);
        CommandUtils.registerPermission("popura.economy", PermissionDefault.OP);

        plugin.getServer().getPluginManager().registerEvents(new ShopListener(), plugin);

        nameTagManager.init();

        autoRebootManager.init();

        deathBanManager.init();

        factionTabManager.init();

        // The cast throws ClassCastException unless the wrapped plugin is a PopuraPlugin.
        this.combatTagManager = new CombatTagManager((PopuraPlugin) plugin);
        combatTagManager.init();
        this.soulBoundUtils = new SoulBoundUtils();
        this.soulBoundUtils.init(this);
    }

    /**
     * Only valid after launch() has set databaseConnection.
     */
    public DSLContext getDSL() {
        return databaseConnection.getDslContext();
    }

    public void stop() {
        factionDataManager.tear();
        factionSaveThread.shutdown();
        combatTagManager.tear();
    }

    /**
     * plugin is assigned last, so these managers get this while getPlugin() still returns null.
     */
    public Popura(JavaPlugin plugin) {
        this.nameTagManager = new NameTagManager(this);
        this.autoRebootManager = new AutoRebootManager(this);
        this.factionDataManager = new FactionDataManager(this);
        this.pilarRenderer = new PilarRenderer();
        this.factionSaveThread = new FactionSaveThread();
        this.plugin = plugin;
    }

}

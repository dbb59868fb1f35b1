package net.obsaren.popura;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.libhalt.yuki.mod.YukiModPlugin;
import net.obsaren.common.SyuuCommon;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.Console;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the stand-in server as the README's start does (SyuuCommon, SyuuWatcher, then Popura
 * from target/classes), drives it through console lines, and deletes the rows a test made.
 */
public abstract class ServerTest {

    /**
     * Cleanup covers only these tables, and only through their uuid column. Rows in any other
     * table stay.
     */
    private static final String[] TABLES = {"popura_factions", "popura_players", "popura_claims", "popura_homes", "popura_deathbans"};

    private static final File RUN_DIR = new File("target/test-run");

    /**
     * Copy-on-write lets run copy the list while the print callback is still adding lines.
     */
    protected final List<String> out = new CopyOnWriteArrayList<>();
    protected CraftServer server;
    protected Console console;
    private final Map<String, Set<String>> rowsBefore = new HashMap<>();

    @BeforeEach
    void startServer() throws Exception {
        // The snapshot is taken before the start, so rows that existed before this test are kept
        // and only new ones are deleted.
        for (String table : TABLES) {
            rowsBefore.put(table, uuids(table));
        }
        // Each test starts from an empty folder, so config edits such as those in autoReboot do
        // not carry over.
        delete(RUN_DIR);
        start();
    }

    @AfterEach
    void stopServer() throws Exception {
        // The stop comes first so that rows the plug-in saves on stop exist before the cleanup.
        stop();
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            for (String table : TABLES) {
                for (String uuid : uuids(table)) {
                    if (!rowsBefore.get(table).contains(uuid)) {
                        statement.executeUpdate("DELETE FROM " + table + " WHERE uuid = '" + uuid + "'");
                    }
                }
            }
        }
    }

    protected void start() {
        server = new CraftServer(RUN_DIR, out::add);
        server.loadPlugin(jarOf(SyuuCommon.class));
        server.loadPlugin(jarOf(YukiModPlugin.class));
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
        console = new Console(server);
    }

    protected void stop() {
        // Clearing console makes a second stop() do nothing, as when a test stops and restarts
        // before the cleanup.
        if (console != null) {
            console.execute("stop");
            console = null;
        }
    }

    /** Runs each console line in turn and returns what was printed while they ran. */
    protected List<String> run(String... lines) {
        // Only lines printed from here on count. Lines printed after run returns show up in a
        // later call.
        int from = out.size();
        for (String line : lines) {
            console.execute(line);
        }
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /** Asserts that some printed line contains every one of the parts, and returns it. */
    protected static String expect(List<String> printed, String... parts) {
        for (String line : printed) {
            boolean all = true;
            for (String part : parts) {
                // Every part must be in the same line, in any order.
                all &= line.contains(part);
            }
            if (all) {
                return line;
            }
        }
        fail("no line with " + String.join(" + ", parts) + " in:\n" + String.join("\n", printed));
        // Not reached, since fail throws.
        return null;
    }

    /** LEADER creates faction NAME, and each of the members joins and is invited into it. */
    protected void faction(String leader, String name, String... members) {
        run("join " + leader, leader + " /f create " + name);
        for (String member : members) {
            run("join " + member, leader + " /f invite " + member, member + " /f join " + name);
        }
    }

    /** PLAYER creates FACTION and claims the box x1..x2, z1..z2 with the wand (the ground is y 3). */
    protected List<String> claim(String player, String faction, int x1, int z1, int x2, int z2) {
        return run(player + " /f create " + faction, player + " /f claim", player + " left " + x1 + " 3 " + z1,
                player + " right " + x2 + " 3 " + z2, player + " /f claim confirm");
    }

    /** The "#id" of the entity that the printed line with the part is about. */
    protected static String entity(List<String> printed, String part) {
        String line = expect(printed, part);
        // "[#3] item" gives "#3".
        return line.substring(1, line.indexOf(']'));
    }

    protected static void expectNone(List<String> printed, String part) {
        for (String line : printed) {
            assertTrue(!line.contains(part), "unexpected line: " + line);
        }
    }

    protected static Connection connect() throws Exception {
        // The tests need this local MariaDB database running.
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/popura", "popura", "popura");
    }

    /** The first column of the first row the query returns, or null. */
    protected static String query(String sql) throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery(sql)) {
            // An empty result gives null.
            return result.next() ? result.getString(1) : null;
        }
    }

    /** The table's keys; none before the plug-in's first start has made the table. */
    private static Set<String> uuids(String table) throws Exception {
        Set<String> uuids = new HashSet<>();
        try (Connection connection = connect(); Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT uuid FROM " + table)) {
            while (result.next()) {
                uuids.add(result.getString(1));
            }
        } catch (SQLException e) {
            // No such table yet.
        }
        return uuids;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A missing file and a failed delete are both ignored.
        file.delete();
    }

    private static File jarOf(Class<?> type) {
        try {
            // The jar or classes folder the class was loaded from.
            return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Drives a started server through console lines to check chat routing, money and shop signs,
 * scoreboard name tags, the old-client tab list, scheduled reboots and the admin faction commands.
 * Each test builds its players and factions with the two setup helpers or its own lines. It then
 * checks the printed lines with expect and expectNone, and checks saved data through SQL queries.
 * Some tests stop the server first so the database holds what is saved on stop. Two tests edit
 * config.yml on disk before a restart or a reload.
 */
package net.obsaren.popura;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Inherits the per-test start, run, expect and row cleanup from ServerTest, so each test begins on
 * a fresh server.
 */
class ServerJobsTest extends ServerTest {

    /** Sam leads SRed with Sue as member; Sid leads SBlue. */
    private void factions() {
        // Sid makes his own faction, so tests can either make SBlue an ally of SRed or leave it
        // outside.
        run("join Sam", "join Sue", "join Sid", "Sam /f create SRed", "Sam /f invite Sue", "Sue /f join SRed", "Sid /f create SBlue");
    }

    /** Sam is an operator; Sid leads SBlue, which owns the chunk at 200 200 and has $794 left. */
    private void claimedBlue() {
        // Block 200 200 lies in chunk 12,12 (200 / 16 rounded down), which spans 192 to 207, so
        // 201 64 201 used later is inside SBlue's claim; Sam is made an operator for the /fadmin
        // commands.
        run("join Sam", "join Sid", "op Sam", "Sid /f create SBlue", "Sid move 200 64 200", "Sam /fadmin setmoney SBlue 1000",
                "Sid /f claimchunk", "Sid /f claim confirm");
    }

    /** Faction chat with its prefix, ally chat to allies, global chat with the faction name or "-". */
    @Test
    void chatModes() throws Exception {
        factions();
        // Each leader names the other in /f ally; Sol joins with no faction as the outsider.
        run("join Sol", "Sam /f ally SBlue", "Sid /f ally SRed");
        // Before any /f chat, a line reaches players of other factions and factionless ones,
        // tagged with the sender's faction name, or "-" for none.
        List<String> printed = run("Sam chat hello", "Sol chat alone");
        expect(printed, "[Sid] [SRed] Sam: hello");
        expect(printed, "[Sam] [-] Sol: alone");
        printed = run("Sam /f chat f", "Sam chat secret");
        expect(printed, "[Sam] Your chat mode is now FACTION.");
        // Faction mode sends only to the sender's own faction with a (Faction) tag, so the ally
        // leader does not get it.
        expect(printed, "[Sue] (Faction) [SRed] Sam: secret");
        expectNone(printed, "[Sid] (Faction) [SRed] Sam: secret");
        printed = run("Sam /f chat ally", "Sam chat allies");
        expect(printed, "[Sue] [SRed] Sam: allies");
        expect(printed, "[Sid] [SRed] Sam: allies");
        expectNone(printed, "[Sol] [SRed] Sam: allies");
        run("Sam quit");
        // The mode set last, ally, is the one found saved after the quit.
        assertEquals("ALLY", query("SELECT chatmode FROM popura_players WHERE lastknownname = 'Sam'"));
    }

    /** Balance, pay, faction bank deposit and withdraw, then a buy and a sell shop sign. */
    @Test
    void money() throws Exception {
        factions();
        // Players start with $100 here: Sue has 100 − 30 = 70, Sid 100 + 30 = 130.
        List<String> printed = run("Sue /pay Sid 30", "Sue /bal", "Sid /economy");
        expect(printed, "[Sid] You received $30 from Sue.");
        expect(printed, "[Sue] Your balance: $70");
        expect(printed, "[Sid] Your balance: $130");
        assertEquals("130", query("SELECT money FROM popura_players WHERE lastknownname = 'Sid'"));
        // The leader starts at $100: depositing 40 and withdrawing 15 leave the bank at 25 and him
        // at 100 − 40 + 15 = 75.
        expect(run("Sam /f deposit 40", "Sam /f withdraw 15", "Sam /f money"), "[Sam] Faction bank: $25");
        assertEquals("25", query("SELECT money FROM popura_factions WHERE name = 'SRed'"));
        assertEquals("75", query("SELECT money FROM popura_players WHERE lastknownname = 'Sam'"));
        // Signs need popura.economy, and each '|' starts a new sign line; hold 1 selects the
        // second hotbar slot, where the iron went after the diamonds, since only the held stack is
        // sold.
        printed = run("perm Sam popura.economy", "Sam sign 5 64 5 [Buy]|2|diamond|$30", "Sam sign 6 64 5 [Sell]|3|iron ingot|$12",
                "Sue right 5 64 5", "Sue give IRON_INGOT 4", "Sue hold 1", "Sue right 6 64 5", "Sue inv", "Sue /bal");
        expect(printed, "[Sue] You bought 2x diamond for $30.");
        expect(printed, "[Sue] You sold 3x IRON_INGOT for $12.");
        // Of the 4 iron given, 3 were sold and 1 is left.
        expect(printed, "[Sue] inventory:", "DIAMOND x 2", "IRON_INGOT x 1}");
        // Sue's $70, minus 30 for the diamonds, plus 12 for the iron, gives $52.
        expect(printed, "[Sue] Your balance: $52");
    }

    /** Team, ally, enemy and focus teams, /resendscoreboard, and a watcher's per-faction overlay. */
    @Test
    void nameTags() {
        // Taken before setup; the sleep below waits until 31000 ms after it, e.g. 31000 − 4000 =
        // 27000 ms if setup took 4 s, and never less than 0.
        long started = System.currentTimeMillis();
        factions();
        run("join Sol", "perm Sol syuuwatcher.watcher", "Sam /f ally SBlue", "Sid /f ally SRed", "Sam /focus Sol", "tick 30");
        List<String> printed = run("Sam /resendscoreboard");
        // Sam's own faction is in popura-team with an &a prefix, allies in popura-ally, and the
        // focused Sol in popura-focus while the enemy team stays empty.
        expect(printed, "[Sam] packet team create popura-team prefix=\"&a\"");
        expect(printed, "[Sam] packet team add popura-team players=[Sam, Sue]");
        expect(printed, "[Sam] packet team add popura-ally players=[Sid]");
        expect(printed, "[Sam] packet team add popura-enemy players=[]");
        expect(printed, "[Sam] packet team create popura-focus prefix=\"&d[FOCUSED]\"");
        expect(printed, "[Sam] packet team add popura-focus players=[Sol]");
        // Sol, who has no faction, sees Sam as an enemy.
        expect(printed, "[Sol] packet team add popura-enemy players=[Sam]");
        // The watcher overlay is redrawn every 30 s from the start: wait for its first pass with players.
        printed = run("sleep " + Math.max(0, started + 31000 - System.currentTimeMillis()));
        // Only a player with the watcher permission gets the watchers team and one f-<faction>
        // team per faction holding its members.
        expect(printed, "[Sol] packet team create popura-watchers prefix=\"&b(Watcher) \"");
        expect(printed, "[Sol] packet team add popura-watchers players=[Sol]");
        expect(printed, "[Sol] packet team create f-SRed prefix=", "(SRed) ");
        expect(printed, "[Sol] packet team add f-SRed players=[Sue]");
        expect(printed, "[Sol] packet team add f-SBlue players=[Sid]");
        expectNone(printed, "[Sam] packet team create popura-watchers");
    }

    /** An old client gets the tab.yml grid with its placeholders filled, refreshed on a move. */
    @Test
    void oldClientTab() {
        List<String> printed = run("join Sam 5", "join Sue", "Sam /f create SRed", "tick 100", "sleep 600");
        // Only Sam, joined with the extra 5, gets the grid; the real player Sue is first removed
        // from his list.
        expect(printed, "[Sam] packet player_info remove \"Sue\"");
        expect(printed, "[Sam] packet player_info add \"&6&lFaction&0&0\"");
        expect(printed, "[Sam] packet player_info add \"SRed&0&3\"");
        // Placeholders are filled: two players are online, and Sam's faction name fills its cell.
        expect(printed, "[Sam] packet player_info add \"&7Online 2&0&4\"");
        expect(printed, "[Sam] packet player_info add \"&eOn: 1/1&0&9\"");
        expect(printed, "[Sam] packet player_info add \"", "Sam&0&d\"");
        expectNone(printed, "[Sue] packet player_info add \"&6&lFaction");
        // Moving changes the shown x, z to 10, -3 within the next 600 ms.
        expect(run("Sam move 10 64 -3", "sleep 600"), "[Sam] packet player_info add \"10, -3&1&1\"");
    }

    /** /whenisreboot names the next configured hour; /cancelreboot is for operators. */
    @Test
    void autoReboot() throws Exception {
        run("join Sam");
        assertRebootAtNextHour();
        // Every configured hour already passed today: the first hour of tomorrow is next.
        int hour = new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
        File config = new File(server.getPluginManager().getPlugin("Popura").getDataFolder(), "config.yml");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // The server is stopped before the file is rewritten, then started again so the new hours
        // are read at startup.
        stop();
        Files.write(config.toPath(), text.replace("[6, 18]", "[" + Math.max(hour - 1, 0) + ", " + hour + "]").getBytes(StandardCharsets.UTF_8));
        start();
        run("join Sam");
        assertRebootAtNextHour();
        // A plain player is refused; after op the refusal is gone.
        expect(run("Sam /cancelreboot"), "[Sam] You must be op to use /cancelreboot.");
        expectNone(run("op Sam", "Sam /cancelreboot"), "[Sam] You must be op");
        // The configured hour passes while the reboot is cancelled: the time left is a minute below zero.
        Object plugin = server.getPluginManager().getPlugin("Popura");
        Object popura = plugin.getClass().getMethod("getPopura").invoke(plugin);
        Field manager = popura.getClass().getDeclaredField("autoRebootManager");
        manager.setAccessible(true);
        Field rebootAt = manager.getType().getDeclaredField("autoRebootAt");
        rebootAt.setAccessible(true);
        rebootAt.setLong(manager.get(popura), System.currentTimeMillis() - 60000);
        expect(run("Sam /whenisreboot"), "[Sam] The server will restart in -1 minutes.");
    }

    /** /whenisreboot names the time left until the first configured hour after now, today or tomorrow. */
    private void assertRebootAtNextHour() {
        // expect returns the whole matching line, whose "number unit" pairs are summed below.
        String line = expect(run("Sam /whenisreboot"), "[Sam] The server will restart in ");
        long now = System.currentTimeMillis();
        long left = 0;
        Matcher words = Pattern.compile("(\\d+) (day|hour|minute|second)").matcher(line);
        while (words.find()) {
            // Example: "5 hours 30 minutes" gives 5 × 3600000 + 30 × 60000 = 19800000 ms.
            long unit = words.group(2).equals("day") ? 86400 : words.group(2).equals("hour") ? 3600 : words.group(2).equals("minute") ? 60 : 1;
            left += Long.parseLong(words.group(1)) * unit * 1000;
        }
        Calendar next = null;
        // Days from today on are tried until some configured hour falls after now; within a day
        // the first such hour in list order is kept.
        for (int day = 0; next == null; day++) {
            for (int hour : server.getPluginManager().getPlugin("Popura").getConfig().getIntegerList("auto-reboot-hour")) {
                Calendar at = new GregorianCalendar();
                at.add(Calendar.DAY_OF_MONTH, day);
                at.set(Calendar.HOUR_OF_DAY, hour);
                at.set(Calendar.MINUTE, 0);
                at.set(Calendar.SECOND, 0);
                at.set(Calendar.MILLISECOND, 0);
                if (next == null && at.getTimeInMillis() > now) {
                    next = at;
                }
            }
        }
        // The time left must be under a day and within 5 s of the expected reboot, which allows
        // for the time between the command and now.
        assertTrue(left < 24 * 3600 * 1000L, line);
        assertTrue(Math.abs(next.getTimeInMillis() - now - left) < 5000, line + " vs " + next.getTime());
    }

    /** Mark, show, setmoney, setpriority, setdtr, setforceinvite and setfreeze, then saved on stop. */
    @Test
    void adminSetsFactionValues() throws Exception {
        claimedBlue();
        List<String> printed = run("Sam /fadmin setpriority SBlue 4", "Sam /fadmin mark SBlue WARZONE", "Sam /fadmin show SBlue",
                "Sam /fadmin setdtr SBlue 0.5", "Sam /fadmin setforceinvite SBlue 7", "Sam /fadmin setfreeze SBlue 600000");
        // show runs after setpriority and mark, so it reports both.
        expect(printed, "[Sam] Priority: 4");
        expect(printed, "[Sam] Type: WARZONE");
        expect(printed, "[Sid] An admin, Sam, set the DTR of SBlue to 0.50.");
        // The DTR is printed with two decimals, so 0.5 shows as 0.50.
        expect(printed, "[Sid] An admin, Sam, has set the DTR regeneration freeze of SBlue: ");
        long now = System.currentTimeMillis();
        // Values are read from the database only after stop, which saves them.
        run("stop");
        String where = " FROM popura_factions WHERE name = 'SBlue'";
        assertEquals("755 0.5 7 WARZONE", query("SELECT CONCAT_WS(' ', money, dtr, force_invites, faction_type)" + where));
        // A freeze of 600000 ms must end at least 590000 ms after the time taken before stop,
        // leaving 10 s of slack.
        assertTrue(Long.parseLong(query("SELECT frozen_until" + where)) > now + 590000);
        // Priority is saved on the faction's claim row, not the faction row.
        assertEquals("4", query("SELECT priority FROM popura_claims WHERE faction = (SELECT uuid" + where + ")"));
    }

    /** Unclaimall removes and refunds the claim; disbandall removes claimed factions. */
    @Test
    void adminUnclaimsAndDisbandsAll() throws Exception {
        claimedBlue();
        String claims = "SELECT COUNT(*) FROM popura_claims WHERE faction = (SELECT uuid FROM popura_factions WHERE name = 'SBlue')";
        assertEquals("1", query(claims));
        List<String> printed = run("Sam /fadmin unclaimall", "Sam /fadmin show SBlue", "Sid /f money");
        expect(printed, "[Sid] ALL CLAIMS HAS BEEN UNCALIMED");
        expect(printed, "[Sam] no faction");
        // The refund brings the bank from $794 back to the $1000 set in claimedBlue.
        expect(printed, "[Sid] Faction bank: $1000");
        assertEquals("0", query(claims));
        // SBlue claims again, so disbandall has a claimed faction to remove.
        printed = run("tick 200", "Sid /f claimchunk", "Sid /f claim confirm", "Sam /fadmin disbandall", "Sid /f show");
        expect(printed, "[Sid] ALL FACTION HAS BEEN DISBANDED");
        expect(printed, "[Sid] You are not in a faction.");
        assertNull(query("SELECT uuid FROM popura_factions WHERE name = 'SBlue'"));
    }

    /** Join, setrole, leave, build, dupemoney, eotw and reload act on the admin and the server. */
    @Test
    void adminActsOnHimself() throws Exception {
        claimedBlue();
        // 201 64 201 is in SBlue's chunk, so the operator is refused until /fadmin build.
        expect(run("Sam break 201 64 201"), "[Sam] You cannot do that in the territory of SBlue.");
        expectNone(run("Sam /fadmin build", "Sam break 201 64 201"), "You cannot do that");
        List<String> printed = run("Sam /fadmin join SBlue", "Sam /fadmin setrole Sam LEADER", "Sam /f show", "Sam /fadmin leave");
        expect(printed, "[Sid] Sam has joined the faction.");
        expect(printed, "[Sam] Online: *Sid[0], **Sam[0]");
        expect(printed, "[Sid] Sam has left the faction.");
        // dupemoney 25 adds to the admin's own $100, giving $125.
        expect(run("Sam /fadmin dupemoney 25", "Sam /bal"), "[Sam] Your balance: $125");
        // With eotw on, claiming is refused.
        expect(run("Sam /fadmin eotw", "Sid /f claimchunk"), "[Sid] Not at eotw");
        File config = new File(server.getPluginManager().getPlugin("Popura").getDataFolder(), "config.yml");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // The faction chat prefix is changed on disk; /fadmin reload must pick it up without a
        // restart.
        Files.write(config.toPath(), text.replace("'(Faction) '", "'(Team) '").getBytes(StandardCharsets.UTF_8));
        printed = run("Sam /fadmin reload", "Sid /f chat f", "Sid chat hi");
        expect(printed, "[Sam] Successfully reloaded configurations");
        expect(printed, "[Sid] (Team) [SBlue] Sid: hi");
    }

    /** Offlineinv edits an offline player's saved inventory; his next join shows the change. */
    @Test
    void adminEditsOfflineInventory() {
        run("join Sam", "join Sue", "op Sam", "Sue give DIAMOND 3", "Sue give DIRT 5", "Sue quit");
        // The offline inventory opens as a 36-slot view after one tick.
        expect(run("Sam /fadmin offlineinv Sue", "tick"), "[Sam] inventory opened: ", "(36 slots)");
        // Click 0 picks up the three diamonds and click 40 lands in the admin's own inventory
        // below the view: 40 − 36 = slot 4.
        expect(run("Sam click 0", "Sam click 40", "Sam inv"), "[Sam] inventory:", " 4=ItemStack{DIAMOND x 3}");
        run("Sam close", "tick 200");
        // On rejoining, Sue keeps the dirt but not the diamonds taken while she was offline.
        String line = expect(run("join Sue", "Sue inv"), "[Sue] inventory:");
        assertTrue(line.contains("DIRT x 5") && !line.contains("DIAMOND"), line);
    }
}

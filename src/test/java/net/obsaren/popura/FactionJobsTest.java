/*
 * Runs the faction features end to end: joining and quitting, creating and renaming, membership
 * and roles, information and debug commands, localized text and persistence. Each test scripts
 * players through run and checks the output with expect, reading stored values with query where
 * numbers must be saved. A stop followed by start restarts the server, so only saved state answers
 * what follows, and players must join again. One test edits a row directly through connect to
 * check which stored row a join picks up.
 */
package net.obsaren.popura;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class FactionJobsTest extends ServerTest {

    /** Fred leads Frogs, Finn is its member. */
    private void frogs() {
        run("join Fred", "join Finn", "Fred /f create Frogs", "Fred /f invite Finn", "Finn /f join Frogs");
    }

    /** A new player gets the starter kit and 100 money; a known one is reloaded; members are told. */
    @Test
    void joinAndQuit() throws Exception {
        // A bare tick lets the starter kit arrive before the inventory is printed; expect checks
        // the header and each kit item.
        expect(run("join Fay", "tick", "Fay inv"), "[Fay] inventory:", "FISHING_ROD", "BAKED_POTATO x 16", "SAPLING x 4", "LOG x 8");
        assertEquals("100", query("SELECT money FROM popura_players WHERE lastknownname = 'Fay'"));
        frogs();
        // Fay pays 30 of her starting 100, leaving the 70 checked after her rejoin.
        run("Fay /pay Fred 30");
        expect(run("Finn quit"), "[Fred] Faction member Finn is now offline.");
        // Rejoining right after quitting is refused; the later join, after 200 ticks, goes
        // through.
        expect(run("join Finn"), "[Finn] refused: You can not relog too quickly");
        run("Fay quit", "tick 200");
        // a row stored under an older name takes the name he joins with
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("UPDATE popura_players SET lastknownname = 'Fae' WHERE lastknownname = 'Fay'");
        }
        List<String> printed = run("join Finn", "join Fay", "Fay /stats");
        expect(printed, "[Fred] Faction member Finn is now online.");
        expect(printed, "[Fay] Money: 70");
        // The old name finds the row again, so the join rewrote lastknownname, and the stored 70
        // was kept instead of a fresh 100.
        assertEquals("70", query("SELECT money FROM popura_players WHERE lastknownname = 'Fay'"));
    }

    /** Name rules, the create and rename cooldowns, the broadcasts and the refund on disband. */
    @Test
    void createRenameDisband() throws Exception {
        // ab breaks the 3-to-16 rule. The valid retry is still refused with a wait, and creation
        // goes through, broadcast to Finn too, only after 1180 ticks.
        List<String> printed = run("join Fred", "join Finn", "Fred /f create ab", "Fred /f create Frogs");
        expect(printed, "[Fred] A faction name must be 3 to 16 letters or digits.");
        expect(printed, "[Fred] You must wait");
        expect(run("tick 1180", "Fred /f create Frogs"), "[Finn] The faction Frogs has been created.");
        assertEquals("1", query("SELECT COUNT(*) FROM popura_factions WHERE name = 'Frogs'"));
        // Lowercase frogs collides with Frogs, so the duplicate check ignores case.
        expect(run("Finn /f create frogs"), "[Finn] A faction with that name already exists.");
        printed = run("Fred /f rename Toads", "Fred /f rename Newts");
        expect(printed, "[Finn] The faction Frogs has been renamed to Toads.");
        // A second rename right after the first is refused by a cooldown.
        expect(printed, "[Fred] You can not do this for another");
        printed = run("Fred /f deposit 40", "Fred /f disband", "Fred /stats");
        expect(printed, "[Finn] The faction Toads has been disbanded.");
        // Disbanding refunds the 40 deposited, so Fred is back at 100.
        expect(printed, "[Fred] Money: 100");
        // query returns null when no row matches, so neither the old name nor the new one
        // survives.
        assertNull(query("SELECT name FROM popura_factions WHERE name IN ('Frogs', 'Toads')"));
    }

    /** Invite, uninvite, join and accept, leave, kick with its DTR penalty, force-invite, force-leave. */
    @Test
    void membership() throws Exception {
        run("join Fred", "join Finn", "join Fay", "op Fred", "Fred /f create Frogs");
        expect(run("Fred /f invite Finn"), "[Finn] You have been invited to join Frogs.");
        expect(run("Fred /f uninvite Finn", "Finn /f join Frogs"), "[Finn] You have not been invited to that faction.");
        List<String> printed = run("Fred /f invite Finn", "Finn /f accept Fred", "Fred /f invite Fay", "Fay /f join Frogs");
        expect(printed, "[Fred] Finn has joined the faction.");
        expect(printed, "[Fred] Fay has joined the faction.");
        // After setdtr 3, the kick leaves 1.25 in /f show.
        printed = run("Fred /fadmin setdtr Frogs 3", "Fred /f kick Fay", "Fred /f show");
        expect(printed, "[Fay] Fay was kicked from Frogs by Fred.");
        expect(printed, "[Fred] DTR: 1.25");
        // A kicked player is kept on a list that blocks plain invites. forceinvite gets around it,
        // and its reply reports a force-invite count.
        expect(run("Fred /f invite Fay"), "[Fred] You can not invite kicked player");
        printed = run("Fred /f forceinvite Fay", "Fay /f join Frogs");
        expect(printed, "[Fred] invited force invites = 2");
        expect(printed, "[Fay] You have joined Frogs.");
        expect(run("Fay /f leave"), "[Fred] Fay has left the faction.");
        // After a restart nothing else waits to be saved: the force-leave's DTR loss and freeze must be.
        stop();
        start();
        // After the restart, the force-leave drops DTR from 1.25 to 0.25, a loss of 1.00, and sets
        // a freeze.
        printed = run("join Fred", "join Finn", "Finn /f forceleave", "Fred /f show");
        expect(printed, "[Finn] You have left Frogs.");
        expect(printed, "[Fred] DTR: 0.25");
        expectNone(printed, "Not Frozen");
        // Leaving clears Finn's faction column to null.
        assertNull(query("SELECT faction FROM popura_players WHERE lastknownname = 'Finn'"));
        stop();
        start();
        printed = run("join Fred", "Fred /f show");
        expect(printed, "[Fred] DTR: 0.25");
        // The second restart shows that both the loss and the 29-minute freeze were saved.
        expect(printed, "[Fred] DTR freeze: 29 minutes");
    }

    /** Promote, demote, leader and co-leader. */
    @Test
    void roles() {
        frogs();
        expect(run("Fred /f promote Finn"), "[Finn] Finn has been promoted to officer.");
        expect(run("Fred /f demote Finn"), "[Finn] Finn has been demoted to member.");
        expect(run("Fred /f promote Finn", "Fred /f leader Finn", "tick"), "[Fred] Fred has handed the leadership to Finn.");
        expect(run("Finn /f coleader Fred", "tick"), "[Fred] Finn has made Fred a co-leader.");
        // In the Online list ** marks the leader and * an officer; the co-leader Fred carries no
        // mark.
        expect(run("Fred /f show"), "[Fred] Online: Fred[0], **Finn[0]");
        // A co-leader hands the leadership on: the leader, not he, becomes an officer.
        run("join Fay", "Finn /f invite Fay", "Fay /f join Frogs", "Finn /f promote Fay", "Fred /f leader Fay", "tick");
        // The co-leader Fred makes the officer Fay leader. The old leader Finn drops to officer,
        // and Fred keeps his place.
        expect(run("Fred /f show"), "[Fred] Online: Fred[0], *Finn[0], **Fay[0]");
    }

    /** Help, unknown subcommand, show by self, player and faction, list, top and stats. */
    @Test
    void information() {
        frogs();
        List<String> printed = run("Fred /f", "Fred /f nonsense", "Fred /f deposit 40", "Fred /f show", "Fred /stats");
        expect(printed, "[Fred] /f create <name> - Create a faction");
        expect(printed, "[Fred] Unknown faction command. Type /f for help.");
        // [2/2] counts online members against total members.
        expect(printed, "[Fred] --- Frogs [2/2] ---");
        expect(printed, "[Fred] Balance: $40");
        // 100 minus the 40 deposit.
        expect(printed, "[Fred] Money: 60");
        expect(run("Finn /f show Fred", "tick"), "[Finn] Online: **Fred[0], Finn[0]");
        expect(run("Finn /f show Frogs"), "[Finn] --- Frogs [2/2] ---");
        printed = run("Finn /f list 1");
        // A faction that has had no deaths lists DTR 0.10.
        expect(printed, "[Finn] 1. Frogs (2/2 online, DTR 0.10)");
        expect(printed, "[Finn] Page 1 of 1.");
        expect(run("Finn /f top"), "[Finn] Usage: /f top <type>. Types: KILLS, DEATH, MONEY, DIAMOND");
        // After a restart /f top money still ranks Frogs, so the ranking reads saved data.
        stop();
        start();
        printed = run("join Fred", "Fred /f top money");
        expect(printed, "[Fred] --- Top Factions by Money ---");
        expect(printed, "[Fred] 1. Frogs");
    }

    /** The debug commands report, to operators only, the claim here, the cache sizes and the cache interval. */
    @Test
    void debugCommands() {
        List<String> printed = run("join Fred", "op Fred", "join Finn", "Fred /f create Frogs", "Fred /fadmin setmoney Frogs 1000",
                "Fred /f claimchunk", "Fred /f claim confirm", "Fred /whereami", "tick 20", "Fred /dupecacheinfo");
        expect(printed, "[Fred] Frogs");
        // After 20 ticks, an operator's /dupecacheinfo prints a line starting with ccs=1.
        expect(printed, "[Fred] ccs=1");
        expectNone(run("Finn /dupecacheinfo"), "ccs=");
        // A non-operator gets no line at all from /cacheinterval, not even a refusal.
        expectNone(run("Finn /cacheinterval 10"), "[Finn]");
        printed = run("Fred /cacheinterval 10", "Fred /cacheinterval ten", "Fred /cacheinterval");
        expect(printed, "[Fred] Cache Interval Updated to 10");
        expect(printed, "[Fred] That is not a valid number.");
        // The bare form prints the interval in force, still the 10 set before, because the text
        // ten was rejected.
        expect(printed, "[Fred] Cache Inteverl = 10");
    }

    /** One message in en_US, ja_JP and ko_KR, with faction, player, claim and var tags filled. */
    @Test
    void localizedMessages() {
        // Finn and Fay join with ja_JP and ko_KR locales, so one broadcast is checked in three
        // languages.
        run("join Fred", "join Finn 47 ja_JP", "join Fay 47 ko_KR", "op Fred");
        List<String> printed = run("Fred /f create Frogs");
        expect(printed, "[Fred] The faction Frogs has been created.");
        expect(printed, "[Finn] ファクションFrogsが作成されました。");
        expect(printed, "[Fay] 팩션 Frogs이(가) 만들어졌습니다.");
        // The claim covers block 1,64,1, so both non-members are refused there, each in their own
        // language, with the faction name filled in.
        printed = run("Fred /fadmin setmoney Frogs 1000", "Fred /f claimchunk", "Fred /f claim confirm", "Finn break 1 64 1", "Fay break 1 64 1");
        expect(printed, "[Finn] Frogsの領地ではその操作はできません。");
        expect(printed, "[Fay] Frogs의 영토에서는 그렇게 할 수 없습니다.");
        printed = run("Fred /f invite Finn", "Finn /f join Frogs", "Fay /f list");
        expect(printed, "[Finn] Finnがファクションに参加しました。");
        expect(printed, "[Fay] 1. Frogs (접속 2/2, DTR 0.10)");
    }

    /** Factions, members, roles, claims, homes, money, DTR, allies, kicked lists and stats survive a restart. */
    @Test
    void persistence() {
        run("join Fred", "join Finn", "join Fay", "join Flo", "op Fred", "Fay /f create Toads", "Fred /f create Frogs",
                "Fred /f invite Finn", "Finn /f join Frogs", "Fred /f invite Flo", "Flo /f join Frogs", "Fred /f promote Finn",
                "Fred /fadmin setmoney Frogs 1000", "Fred /fadmin setdtr Frogs 3", "Fred /f kick Flo",
                "Fred /f claimchunk", "Fred /f claim confirm", "Fred /f sethome", "Fred /f ally Toads", "Fay /f ally Frogs",
                "setblock 3 64 3 DIAMOND_ORE", "Fred give DIAMOND_PICKAXE", "Fred break 3 64 3");
        // All the state built above must survive stop and start; only saved data can answer the
        // checks that follow.
        stop();
        start();
        List<String> printed = run("join Fred", "join Flo", "Fred /f show", "Fred /stats", "Fred /f invite Flo");
        expect(printed, "[Fred] --- Frogs [1/2] ---");
        expect(printed, "[Fred] Home: 0, 0");
        // 755 is what remains of the 1000 set by the admin after the claim and sethome.
        expect(printed, "[Fred] Balance: $755");
        // 1.25 matches the membership test's value after setdtr 3 and a kick.
        expect(printed, "[Fred] DTR: 1.25");
        expect(printed, "[Fred] Allies: Toads");
        expect(printed, "[Fred] Offline: ", "*Finn");
        // Breaking the ore with the pickaxe raises Fred's Daimond count to 1; the label is spelled
        // as the output prints it.
        expect(printed, "[Fred] Daimond: 1");
        expect(printed, "[Fred] You can not invite kicked player");
        // Flo was kicked and never rejoined, so he is refused in Frogs' territory.
        expect(run("Flo break 1 64 1"), "[Flo] You cannot do that in the territory of Frogs.");
    }
}

/*
 * Drives the combat features end to end through the shared test server. Each test feeds scripted
 * player and console lines to run, then checks the returned output with expect and expectNone, and
 * some tests also read the database through query. Time passes only through tick lines, and entity
 * picks a logger's id out of the output. The static deathban helper is also used by
 * CombatRulesTest to read a player's stored ban end.
 */
package net.obsaren.popura;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** PvP, deaths and DTR, allies, combat tags and loggers, deathbans, focus. */
class CombatJobsTest extends ServerTest {

    /** Members can't hurt each other; a death costs DTR, freezes regeneration and is counted. */
    @Test
    void deathLowersDtrFreezesRegenerationAndIsCounted() {
        faction("Pat", "Pred", "Pia");
        run("join Pax", "op Pax");
        List<String> hit = run("Pat attack Pia");
        expect(hit, "[Pat] You cannot hurt a member of your own faction.");
        expectNone(hit, "[Pia] health");
        // Pat wears a helmet so that the kill counts; CombatRulesTest shows that a kill on a
        // victim with no armor adds nothing to the killer's stats.
        List<String> death = run("Pat wear IRON_HELMET", "Pax attack Pat 20", "Pat /stats", "Pax /stats", "Pia /f show");
        expect(death, "[Pia] Faction member Pat has died.");
        // In the overworld a death costs a full 1.00, so 0.10 becomes -0.90, and any DTR at or
        // below zero reads as raidable.
        expect(death, "[Pia] Your faction's DTR went from 0.10 to -0.90. Regeneration is frozen for 4");
        expect(death, "[Pat] Death: 1");
        expect(death, "[Pax] Kill: 1");
        expect(death, "[Pia] DTR: -0.90 Raidable: true");
        // While regeneration is frozen, 200 ticks leave the DTR at -0.90.
        expect(run("tick 200", "Pia /f show"), "[Pia] DTR: -0.90 ");
        // Setting the freeze to 0 restarts regeneration, and the next 200 ticks lift -0.90 to
        // -0.88, a gain of 0.02.
        List<String> regen = run("Pax /fadmin setfreeze Pred 0", "tick 200", "Pia /f show");
        expect(regen, "[Pia] Your faction's DTR is regenerating again.");
        expect(regen, "[Pia] DTR: -0.88 ");
    }

    /** A request, its acceptance (allies then can't hurt each other), and the break. */
    @Test
    void allyRequestAcceptAndUnally() throws Exception {
        faction("Pat", "Pred", "Pia");
        faction("Pax", "Pblue");
        expect(run("Pat /f ally Pblue"), "[Pax] Pred wants to become your ally. Type /f ally Pred to accept.");
        List<String> accept = run("Pax /f ally Pred", "Pia attack Pax", "Pax shoot Pia");
        expect(accept, "[Pia] Your faction is now allied with Pblue.");
        expect(accept, "[Pia] You cannot hurt a member of an allied faction.");
        expect(accept, "[Pax] You cannot hurt a member of an allied faction.");
        expectNone(accept, "health");
        // With a single ally, Pred's allies column holds exactly Pblue's uuid, so both queries
        // return the same string.
        assertEquals(query("SELECT uuid FROM popura_factions WHERE name = 'Pblue'"),
                query("SELECT allies FROM popura_factions WHERE name = 'Pred'"));
        List<String> broken = run("Pat /f unally Pblue", "Pia attack Pax");
        expect(broken, "[Pax] The alliance with Pred has been broken.");
        // Once the alliance is broken, the hit lands again (Pax drops to health 19), and Pat's
        // client puts Pax back into the enemy team.
        expect(broken, "[Pax] health 19");
        expect(broken, "[Pat] packet team add popura-enemy players=[Pax]");
        // The break is written on both sides: Pblue's allies column becomes an empty string.
        assertEquals("", query("SELECT allies FROM popura_factions WHERE name = 'Pblue'"));
    }

    /** A hit tags both; commands refused, time on the sidebar, a kept glass wall; death untags. */
    @Test
    void combatTagRefusesCommandsAndWallsTheSafeZone() {
        // An operator claims the chunk at 40,4,40 for a faction marked SAFEZONE, then moves to
        // 100,4,100, well outside it.
        run("join Pem", "op Pem", "Pem /f create Pzone", "Pem /fadmin mark Pzone SAFEZONE", "Pem move 40 4 40",
                "Pem /f claimchunk", "Pem /f claim confirm", "Pem move 100 4 100");
        faction("Pat", "Pred");
        run("join Pax", "Pat move 30 4 40");
        List<String> hit = run("Pax attack Pat");
        expect(hit, "[Pax] You are now combat tagged for 30 seconds.");
        expect(hit, "[Pat] You are now combat tagged for 30 seconds.");
        List<String> tagged = run("Pat /spawn", "Pat /f leave", "tick 20");
        expect(tagged, "[Pat] You cannot do that while you are combat tagged.");
        expect(tagged, "[Pat] You cannot leave your faction while you are combat tagged.");
        expect(tagged, "[Pat] sidebar: CombatTag: 2");
        // Pat stands at x 30, and the wall appears at x 32, the first block column of the 16-wide
        // chunk that holds x 40.
        expect(tagged, "[Pat] packet block_change 32 5 40 STAINED_GLASS:14");
        // Changing the real block does not open the wall: the tagged Pat still gets glass, while
        // the untagged Pem sees the stone.
        List<String> update = run("setblock 32 5 40 STONE");
        expect(update, "[Pat] packet block_change 32 5 40 STAINED_GLASS:14");
        expect(update, "[Pem] packet block_change 32 5 40 STONE:0");
        expect(run("Pat move 32 4 40"), "[Pat] move cancelled");
        // After a killing hit the tag is gone, so /spawn is no longer refused and falls through to
        // the unknown-command reply.
        expect(run("Pax attack Pat 20", "Pat /spawn"), "[Pat] Unknown command.");
    }

    /** A tagged player who quits leaves a logger; killing it drops his items and bans him. */
    @Test
    void killedCombatLoggerDropsTheItemsAndBans() throws Exception {
        run("join Pat", "join Pax", "Pat give DIAMOND 3", "Pax attack Pat");
        String logger = entity(run("Pat quit"), "spawned VILLAGER");
        List<String> kill = run("Pax attack " + logger + " 30");
        expect(kill, "[" + logger + "] died");
        expect(kill, "item ItemStack{DIAMOND x 3}");
        // 3,500,000 ms is about 58 minutes, a lower bound for the default one-hour ban that leaves
        // room for the time the test itself takes.
        assertTrue(Long.parseLong(deathban("Pat")) > System.currentTimeMillis() + 3500000);
        // The first join is refused. After the console revive the second join succeeds, and the
        // inventory is empty because the diamonds dropped with the logger.
        List<String> back = run("tick 200", "join Pat", "console revive Pat", "join Pat", "Pat inv");
        expect(back, "[Pat] refused: [DEATHBAN] Come back in 59 minutes");
        expect(back, "[Pat] inventory:");
        expectNone(back, "DIAMOND");
    }

    /** A death strikes lightning, bans and kicks; the login is refused until a life is used. */
    @Test
    void deathBansUntilALifeIsUsed() throws Exception {
        run("join Pat", "join Pax");
        expect(run("Pax attack Pat 20"), "lightning at world 0.5 4 0.5");
        expect(run("tick 20"), "[Pat] kicked: You are banned for 1 hour.");
        // The first join is refused with 59 minutes left. After the console sends one life, the
        // next join spends that life instead of being refused.
        List<String> back = run("tick 200", "join Pat", "console live send Pat 1", "join Pat", "tick 100", "Pat /lives check");
        expect(back, "[Pat] refused: [DEATHBAN] Come back in 59 minutes");
        expect(back, "[Pat] You used a life to skip your deathban. Lives left: 0");
        expect(back, "[Pat] Pat has 0 lives.");
        // A skipped ban leaves 0 in the deathban column, the value that later reads as not
        // deathbanned.
        assertEquals("0", deathban("Pat"));
    }

    /** /focus puts the target in a focus team for every online member of the faction. */
    @Test
    void focusMarksTheTargetForTheWholeFaction() {
        faction("Pat", "Pred", "Pia");
        run("join Pax");
        List<String> focus = run("Pat /focus Pax");
        expect(focus, "[Pia] Your faction is now focusing Pax.");
        expect(focus, "[Pia] packet team create popura-focus prefix=\"&3[Focus] \"");
        expect(focus, "[Pat] packet team add popura-focus players=[Pax]");
        expect(focus, "[Pia] packet team add popura-focus players=[Pax]");
        // Pax, the target, receives no team packet of his own.
        expectNone(focus, "[Pax] packet team");
    }

    /**
     * Joins the ban table to the players table on uuid and matches the last known name. It returns
     * the ban end as a string that callers parse and compare with System.currentTimeMillis, so a
     * missing row makes Long.parseLong fail.
     */
    static String deathban(String name) throws Exception {
        return query("SELECT d.deathban FROM popura_deathbans d JOIN popura_players p ON d.uuid = p.uuid"
                + " WHERE p.lastknownname = '" + name + "'");
    }
}

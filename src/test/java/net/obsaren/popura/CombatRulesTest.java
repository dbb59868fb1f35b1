/*
 * Checks the details behind the combat rules with the same scripted run and expect loop, reusing
 * the deathban helper from CombatJobsTest. Tests push values past their limits with /fadmin, then
 * read the outcome from /f show, /stats, kick and refusal lines, or the database. A stop line
 * shuts the server down while a logger is still present.
 */
package net.obsaren.popura;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The combat rules: DTR, raidability, tag conditions, ban lengths, lives, limits. */
class CombatRulesTest extends ServerTest {

    /** DTR is capped by member count, lost by the death's world, frozen, floored, and idle offline. */
    @Test
    void dtrCapLossFreezeAndFloor() {
        faction("Pat", "Pred");
        run("op Pat", "join Pax");
        // Setting 5 on a one-member faction and waiting 200 ticks shows 1.01, so the value is held
        // to a cap tied to member count.
        expect(run("Pat /fadmin setdtr Pred 5", "tick 200", "Pat /f show"), "[Pat] DTR: 1.01 ");
        // With a second member, another 200 ticks bring the reading to 1.03.
        expect(run("join Pia", "Pat /f invite Pia", "Pia /f join Pred", "tick 200", "Pat /f show"), "[Pat] DTR: 1.03 ");
        // Both players are moved into world_nether, where a death costs 0.50: 1.03 falls to 0.53.
        List<String> nether = run("Pia move 0 4 0 world_nether", "Pax move 0 4 0 world_nether", "Pax attack Pia 20");
        expect(nether, "[Pat] Your faction's DTR went from 1.03 to 0.53.");
        // Pia wears no armor, so the kill is not counted and Pax stays at 0 kills.
        expect(nether, "[Pax] Your victim wore no armor, so this kill does not count.");
        expect(run("Pax /stats"), "[Pax] Kill: 0");
        // The nether death freezes regeneration as well, so 0.53 holds over 200 ticks.
        expect(run("tick 200", "Pat /f show"), "[Pat] DTR: 0.53 ");
        // With the freeze cleared, a setting of -10 reads back as -5.00, the floor.
        expect(run("Pat /fadmin setfreeze Pred 0", "Pat /fadmin setdtr Pred -10", "tick 200", "Pat /f show"), "[Pat] DTR: -5.00 ");
        // Time spent offline does not move DTR: 400 ticks with the only member away still leave
        // -5.00.
        expect(run("Pat quit", "tick 400", "join Pat", "Pat /f show"), "[Pat] DTR: -5.00 ");
    }

    /** Raidable at DTR 0 or below, or in EOTW; a warzone always, a safe zone never. */
    @Test
    void raidableByDtrEotwAndType() {
        faction("Pat", "Pred");
        run("op Pat", "perm Pat popura.admin.eotw");
        // A DTR of 0 is raidable and 0.01 is not, so the bound includes zero.
        expect(run("Pat /fadmin setdtr Pred 0", "Pat /f show"), "Raidable: true");
        expect(run("Pat /fadmin setdtr Pred 0.01", "Pat /f show"), "Raidable: false");
        // EOTW is toggled on, read, then toggled off again, so the later checks see only DTR and
        // faction type.
        expect(run("Pat /fadmin eotw", "Pat /f show", "Pat /fadmin eotw"), "Raidable: true");
        expect(run("Pat /fadmin mark Pred WARZONE", "Pat /f show"), "Raidable: true");
        // A safe zone is not raidable even at DTR -1.
        expect(run("Pat /fadmin setdtr Pred -1", "Pat /fadmin mark Pred SAFEZONE", "Pat /f show"), "Raidable: false");
    }

    /** An arrow tags both; each tagged command is refused; a kick looks at the target; respawn untags. */
    @Test
    void combatTagCommandConditions() {
        faction("Pat", "Pred", "Pia");
        List<String> shot = run("join Pax", "Pax shoot Pia");
        expect(shot, "[Pax] You are now combat tagged for 30 seconds.");
        expect(shot, "[Pia] You are now combat tagged for 30 seconds.");
        String denied = "You cannot do that while you are combat tagged.";
        String forceLeave = "[Pia] You cannot force-leave your faction while you are combat tagged.";
        expect(run("Pia /f home"), "[Pia] " + denied);
        expect(run("Pia /x:spawn"), "[Pia] " + denied);
        expect(run("Pia /f forceleave"), forceLeave);
        expect(run("Pia /f fleave"), forceLeave);
        // A kick is judged by its target: the untagged Pat is refused because Pia is tagged, yet
        // Pat's own /f home gets the ordinary no-home reply.
        expect(run("Pat /f kick Pia"), "[Pat] " + denied);
        expect(run("Pat /f home"), "[Pat] Your faction has no claim, or has not set a home in it.");
        // Pia dies, hits Pax and is tagged again; after respawning, her /f home reaches the
        // no-home reply, so the respawn cleared that tag.
        List<String> respawned = run("Pax attack Pia 20", "Pia attack Pax", "Pia respawn", "Pia /f home");
        expect(respawned, "[Pia] You are now combat tagged for 30 seconds.");
        expect(respawned, "[Pia] Your faction has no claim, or has not set a home in it.");
    }

    /** The shortest ban among the granted permissions wins over the default; EOTW bans for a year, lives or not. */
    @Test
    void deathBanLengthByPermission() throws Exception {
        run("join Pat", "join Pia", "join Pem", "join Pax", "op Pax", "perm Pax popura.admin.eotw",
                "perm Pat popura.deathban.pro", "perm Pia popura.deathban.vip", "perm Pia popura.deathban.elite");
        // Pat holds pro, Pia holds vip and elite, and Pem holds neither. The kicks show 30
        // minutes, 15 minutes (the shorter of Pia's two) and the default 1 hour.
        List<String> kicks = run("Pax attack Pat 20", "Pax attack Pia 20", "Pax attack Pem 20", "tick 20");
        expect(kicks, "[Pat] kicked: You are banned for 30 minutes.");
        expect(kicks, "[Pia] kicked: You are banned for 15 minutes.");
        expect(kicks, "[Pem] kicked: You are banned for 1 hour.");
        long left = Long.parseLong(CombatJobsTest.deathban("Pat")) - System.currentTimeMillis();
        // 1,700,000 to 1,800,000 ms is about 28.3 to 30 minutes: the 30-minute ban minus the
        // test's own delay.
        assertTrue(left > 1700000 && left <= 1800000, "ban ends in " + left);
        run("join Pox", "perm Pox popura.deathban.elite", "Pax /fadmin eotw", "Pax attack Pox 20", "tick 20");
        // 364 * 24 * 3600 * 1000 is 31,449,600,000 ms, too large for an int, so the long literal
        // 364L keeps the product from overflowing.
        assertTrue(Long.parseLong(CombatJobsTest.deathban("Pox")) > System.currentTimeMillis() + 364L * 24 * 3600 * 1000);
        // Under EOTW a sent life does not shorten the ban: Pox is still refused with 364 days
        // left.
        expect(run("console live send Pox 1", "tick 200", "join Pox"), "[Pox] refused: [DEATHBAN] Come back in 364 days");
    }

    /** A logger goes away when its player comes back, when his tag time is over, and on shutdown. */
    @Test
    void combatLoggerGoesAway() {
        run("join Pat", "join Pia", "join Pem", "join Pax", "Pax attack Pat", "Pax attack Pia", "Pax attack Pem");
        // Each logger id is picked from the line naming its player, so the three loggers can be
        // told apart.
        String pat = entity(run("Pat quit"), "name Pat");
        String pia = entity(run("Pia quit"), "name Pia");
        String pem = entity(run("Pem quit"), "name Pem");
        expectNone(run("tick 200"), "removed");
        // No logger has gone within 200 ticks. Pat's rejoin then removes his logger at once, while
        // Pia's and Pem's go only when the next 400 ticks end their tag time.
        expect(run("join Pat"), "[" + pat + "] removed");
        List<String> later = run("tick 400");
        expect(later, "[" + pia + "] removed");
        expect(later, "[" + pem + "] removed");
        run("join Pox", "Pax attack Pox");
        String pox = entity(run("Pox quit"), "name Pox");
        // Stopping the server removes the logger that is still standing.
        expect(run("stop"), "[" + pox + "] removed");
    }

    /** /live send, check and revive, /revive and /playerrevive with its cooldown; their refusals. */
    @Test
    void livesAndRevives() throws Exception {
        run("join Pat", "join Pia", "join Pem", "join Pax", "Pax attack Pat 20", "Pax attack Pia 20", "tick 20",
                "console live send Pem 2", "perm Pax popura.playerrevive");
        // The console gives Pem 2 lives. Pax, with none, is shown his own count; 0 is invalid; 5
        // exceeds what Pem holds and prints his 2 lives instead. Reviving Pat spends one life and
        // the send to Pia the other, so the final check reads 0.
        List<String> lives = run("Pax /live revive Pat", "Pem /live send Pat 0", "Pem /live send Pat 5", "Pem /live revive Pax",
                "Pem /live send Nobody 1", "Pem /live revive Pat", "Pem /live send Pia 1", "Pem /lives check", "Pem /live");
        expect(lives, "[Pax] Pax has 0 lives.");
        expect(lives, "[Pem] 0 is invalid");
        expect(lives, "[Pem] Pem has 2 lives.");
        expect(lives, "[Pem] That player is not deathbanned.");
        expect(lives, "[Pem] Error while sending lives. Correct Name ?");
        expect(lives, "[Pem] Revived");
        expect(lives, "[Pem] Lives sent to Pia.");
        expect(lives, "[Pem] Pem has 0 lives.");
        expect(lives, "[Pem] /live check [player]");
        // Pat's ban column is 0 after the revive, while Pia's row holds the 1 life she received,
        // still unused.
        assertEquals("0", CombatJobsTest.deathban("Pat"));
        assertEquals("1", query("SELECT d.live FROM popura_deathbans d JOIN popura_players p ON d.uuid = p.uuid"
                + " WHERE p.lastknownname = 'Pia'"));
        // Pem lacks the right for /revive and gets Nope. Pax holds popura.playerrevive, so he
        // revives Pia, and his second try hits the 59-minute cooldown.
        List<String> revives = run("Pem /revive Pia", "Pax /playerrevive Pat", "Pax /playerrevive Pia", "Pax /playerrevive Pia");
        expect(revives, "[Pem] Nope");
        expect(revives, "[Pax] That player is not deathbanned.");
        expect(revives, "[Pax] You revived Pia.");
        expect(revives, "[Pax] You can revive a player again in 59 minutes");
        assertEquals("0", CombatJobsTest.deathban("Pia"));
    }

    /** /f ally and /f unally refuse full sides, allies, unknown factions and non-allies. */
    @Test
    void allyLimitsAndRefusals() {
        faction("Pat", "Pfa");
        faction("Pia", "Pfb");
        faction("Pax", "Pfc");
        faction("Pem", "Pfd");
        // Pfa ends with two allies, Pfb and Pfc, and the refusals treat that as the maximum.
        run("Pat /f ally Pfb", "Pia /f ally Pfa", "Pat /f ally Pfc", "Pax /f ally Pfa");
        List<String> refused = run("Pem /f ally Pfa", "Pat /f ally Pfd", "Pat /f ally Pfb", "Pat /f ally Pnone", "Pem /f unally Pfa");
        expect(refused, "[Pem] The other faction already has the maximum number of allies.");
        expect(refused, "[Pat] Your faction already has the maximum number of allies.");
        expect(refused, "[Pat] Your faction is already allied with that faction.");
        expect(refused, "[Pat] No such faction was found.");
        expect(refused, "[Pem] You are not allied with this faction");
    }

    /** A new focus sends the old target back to the enemies; /focus needs an online target and an officer. */
    @Test
    void focusSwitchAndRefusals() {
        faction("Pat", "Pred", "Pia");
        run("join Pax", "join Pem", "Pat /focus Pax");
        List<String> switched = run("Pat /focus Pem");
        expect(switched, "[Pat] packet team add popura-focus players=[Pem]");
        // Switching the focus returns the old target Pax to the enemy team on Pat's client.
        expect(switched, "[Pat] packet team add popura-enemy players=[Pax]");
        List<String> refused = run("Pat /focus Pnobody", "Pia /focus Pax");
        expect(refused, "[Pat] Target must be online");
        // Pia is a plain member, and /focus needs at least an officer.
        expect(refused, "[Pia] You must be at least an officer of your faction to do that.");
    }
}

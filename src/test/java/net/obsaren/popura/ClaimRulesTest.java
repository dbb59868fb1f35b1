/*
 * Checks the claim commands' money, size and distance rules and their refusal messages, run as
 * console lines on a server started by ServerTest. Each test joins fresh players, drives wand
 * clicks and commands with run, then checks the printed lines with expect or expectNone and the
 * stored rows with query. The claim helper sets up another faction's finished claim.
 */
package net.obsaren.popura;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The rules under the claim jobs: cost, size, overlap and buffer, and the claim and home commands' refusals. */
class ClaimRulesTest extends ServerTest {

    /**
     * The faction bank balance, which is charged for claims and refunded on unclaim.
     */
    private static final String CABIN_MONEY = "SELECT money FROM popura_factions WHERE name = 'Cabin'";

    /** Past 60, each block costs $1.25: charged only if the bank holds it, the difference on extending, refunded on unclaim. */
    @Test
    void claimCostIsChargedFromTheBankAndRefunded() throws Exception {
        run("join Carl", "Carl /f create Cabin", "Carl /f deposit 100", "Carl /f claim");
        List<String> p = run("Carl left 0 3 0", "Carl right 20 3 10", "Carl /f claim confirm");
        // 0..20 by 0..10 is 21 × 11 = 231 blocks; (231 − 60) × 1.25 = 213.75, shown as $213.
        expect(p, "[Carl] Second corner set. This claim is 231 blocks and costs $213.");
        expect(p, "[Carl] This claim costs $213, but your faction balance is only $100.");
        // 12 × 10 = 120 blocks costs (120 − 60) × 1.25 = $75, leaving the $25 checked below.
        p = run("Carl left 0 3 0", "Carl right 11 3 9", "Carl /f claim confirm");
        expect(p, "This claim is 120 blocks and costs $75.");
        expect(p, "[Carl] Your faction has claimed this land.");
        assertEquals("25", query(CABIN_MONEY));
        // The first extension reaches 14 × 10 = 140 blocks, worth $100, so it costs the $25
        // difference and empties the bank. The second reaches 14 × 12 = 168 blocks, worth $135, so
        // it needs another $35.
        p = run("Carl left 11 3 9", "Carl right 13 3 9", "Carl /f claim confirm", "Carl left 13 3 9", "Carl right 13 3 11", "Carl /f claim confirm");
        expect(p, "[Carl] Extending your claim will cost $25 (size 120 to 140).");
        expect(p, "[Carl] This claim costs $35, but your faction balance is only $0.");
        assertEquals("0", query(CABIN_MONEY));
        // The refund is the $75 plus $25 paid, bringing the balance back to $100.
        run("Carl /f unclaim");
        assertEquals("100", query(CABIN_MONEY));
        // A claimed chunk is 16 × 16 = 256 blocks, so (256 − 60) × 1.25 = $245.
        expect(run("Carl move 100.5 4 100.5", "Carl /f claimchunk"), "[Carl] Second corner set. This claim is 256 blocks and costs $245.");
    }

    /** A normal faction's claim, new or extended, may cover 10000 blocks but no more, a one-block-wide strip too. */
    @Test
    void claimSizeIsCappedAtTenThousand() throws Exception {
        run("join Carl", "op Carl", "Carl /f create Cabin", "Carl /fadmin setmoney Cabin 20000", "Carl /f claim");
        // A one-block-wide strip from z 0 to 10000 is 10001 blocks, one over the cap.
        expect(run("Carl left 0 3 0", "Carl right 0 3 10000", "Carl /f claim confirm"), "[Carl] This claim is too large.");
        // 101 × 100 = 10100 blocks, while the next claim, 100 × 100, hits the cap exactly.
        expect(run("Carl left 0 3 0", "Carl right 100 3 99", "Carl /f claim confirm"), "[Carl] This claim is too large.");
        expect(run("Carl left 0 3 0", "Carl right 99 3 99", "Carl /f claim confirm"), "[Carl] Your faction has claimed this land.");
        // Extending from the corner 99, 99 to z 100 makes 100 × 101 blocks, so the extension is
        // refused too.
        expect(run("Carl left 99 3 99", "Carl right 99 3 100", "Carl /f claim confirm"), "[Carl] This claim is too large.");
        // Only the 10000-block claim was charged: (10000 − 60) × 1.25 = $12425 from $20000.
        assertEquals("7575", query(CABIN_MONEY));
    }

    /** Another faction's land can not be clicked nor come within 2 blocks of a new or extended claim. */
    @Test
    void claimsKeepTwoBlocksFromOtherFactions() throws Exception {
        run("join Carl", "join Cora");
        claim("Cora", "Coven", 0, 0, 5, 5);
        run("Carl /f create Cabin", "Carl /f claim");
        expect(run("Carl left 3 3 3"), "[Carl] Your claim would be too close to the land of Coven.");
        // Coven ends at x 5, so x 7 leaves only one free column between the two claims.
        expect(run("Carl left 7 3 0", "Carl right 3 3 3"), "[Carl] Your claim would be too close to the land of Coven.");
        expect(run("Carl right 12 3 5", "Carl /f claim confirm"), "[Carl] Your claim would be too close to the land of Coven.");
        // From x 8, columns 6 and 7 lie between the claims, the closest allowed.
        expect(run("Carl left 8 3 0", "Carl right 12 3 5", "Carl /f claim confirm"), "[Carl] Your faction has claimed this land.");
        // Extending from the corner 8, 0 to 3, 10 would cover Coven's land, so the claim keeps x 8
        // to 12.
        expect(run("Carl left 8 3 0", "Carl right 3 3 10", "Carl /f claim confirm"), "[Carl] Your claim would be too close to the land of Coven.");
        assertEquals("8 12", query("SELECT CONCAT_WS(' ', minX, maxX) FROM popura_claims c JOIN popura_factions f ON c.faction = f.uuid WHERE f.name = 'Cabin'"));
    }

    /** Each claim command's refusal of what it can not do. */
    @Test
    void claimCommandsRefuseWhatTheyCanNotDo() {
        run("join Carl");
        expect(run("Carl /f claim"), "[Carl] You are not in a faction.");
        expect(run("Carl /f map"), "[Carl] There are no claims near you.");
        // The second /f claim comes during the first one's cooldown, and the confirm after one
        // corner finds the selection unfinished.
        List<String> p = run("Carl /f create Cabin", "Carl /f unclaim", "Carl /f claim confirm", "Carl /f claim", "Carl /f claim",
                "Carl left 0 3 0", "Carl /f claim confirm", "Carl right 5 3 5", "Carl /f claim confirm");
        expect(p, "[Carl] Your faction has no claim, or has not set a home in it.");
        expect(p, "[Carl] You have not started a claim. Left-click a block with the claiming wand first.");
        expect(p, "[Carl] You must wait ");
        expect(p, "[Carl] Your selection is not finished.");
        // 2, 2 is not a corner of the claim, and moving the corner 5, 5 to 3, 3 would shrink it.
        p = run("Carl left 2 3 2", "Carl left 5 3 5", "Carl right 3 3 3", "Carl /f claimchunk", "Carl /f claimchunk",
                "Carl move 0.5 4 0.5 world_nether", "Carl left 0 3 0");
        expect(p, "[Carl] To extend your claim, left-click one of its corners with the wand.");
        expect(p, "[Carl] The new corner must make your claim larger.");
        expect(p, "[Carl] You must wait ");
        expect(p, "[Carl] You can only do that in the overworld.");
    }

    /** Each home command's refusal; /f home is refused in enemy land and the End, and instant in a safe zone. */
    @Test
    void homeCommandsRefuseOrSkipTheWarmUp() {
        run("join Carl", "join Cora", "join Cid", "op Cid", "Cid /f create Spawnzone", "Cid /fadmin mark Spawnzone SAFEZONE",
                "Cid /f claim", "Cid left 20 3 0", "Cid right 25 3 5", "Cid /f claim confirm");
        claim("Cora", "Coven", 0, 40, 5, 45);
        // The Spawnzone claim is far enough from Carl's later claim, and his first /f sethome at
        // 9, 9 is outside it.
        List<String> p = run("Carl /f create Cabin", "Carl /f home", "Carl /f coords", "Carl /f claim",
                "Carl left 0 3 0", "Carl right 5 3 5", "Carl /f claim confirm", "Carl move 9.5 4 9.5", "Carl /f sethome");
        expect(p, "[Carl] Your faction has no claim, or has not set a home in it.");
        expect(p, "[Carl] Usage: /f coords needs 1 argument.");
        expect(p, "[Carl] Must be in your Claim");
        p = run("Carl move 2.5 4 2.5", "Carl /f sethome", "Carl move 2.5 4 42.5", "Carl /f home", "Carl move 2.5 4 2.5 world_the_end",
                "Carl /f home", "Carl /f stuck");
        expect(p, "[Carl] You cannot teleport to your faction home from here.");
        expect(p, "[Carl] You can only do that in the overworld.");
        expectNone(p, "Teleporting");
        // From inside the safe zone the teleport comes at once, to the home's block coordinates
        // rather than the 2.5 the player stood on.
        p = run("Carl move 22.5 4 2.5 world", "Carl /f home");
        expect(p, "[Carl] teleport world 2 4 2");
        expect(p, "[Carl] You have been teleported to your faction home.");
        // The second /f home and /f stuck are refused while the first ones wait, and one hit
        // cancels both.
        p = run("Carl move 12.5 4 12.5", "Carl /f home", "Carl /f home", "Carl /f stuck", "Carl /f stuck", "Cora attack Carl 2", "tick 20");
        expect(p, "[Carl] You are already teleporting to your faction home.");
        expect(p, "[Carl] You are already trying to get unstuck.");
        expect(p, "[Carl] You moved or took damage, so your teleport was cancelled.");
        expect(p, "[Carl] You moved or took damage, so /f stuck was cancelled.");
    }
}

package net.obsaren.popura;

import java.util.List;

import org.bukkit.block.Sign;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ServerRulesTest extends ServerTest {

    /** Sam leads SRed with Sue as member; Sid has no faction. */
    private void red() {
        run("join Sam", "join Sue", "join Sid", "Sam /f create SRed", "Sam /f invite Sue", "Sue /f join SRed");
    }

    /** /f chat needs a faction, cycles global, faction, ally without an argument, and picks by first letter. */
    @Test
    void chatCommandModes() {
        red();
        expect(run("Sid /f chat f"), "[Sid] You are not in a faction.");
        // The three bare commands cycle from GLOBAL through FACTION and ALLY back to GLOBAL. The
        // join must match exactly, so any other printed line fails it.
        List<String> printed = run("Sam /f chat", "Sam /f chat", "Sam /f chat");
        assertEquals("[Sam] Your chat mode is now FACTION.|[Sam] Your chat mode is now ALLY.|[Sam] Your chat mode is now GLOBAL.",
                String.join("|", printed));
        expect(run("Sam /f chat zzz"), "[Sam] Your chat mode is now FACTION.");
        expect(run("Sam /f chat p"), "[Sam] Your chat mode is now GLOBAL.");
        expect(run("Sam /f chat Alliance"), "[Sam] Your chat mode is now ALLY.");
    }

    /** A leading "!" speaks globally and is stripped; ally chat without allies stays in the faction; leaving ends faction chat. */
    @Test
    void chatRouting() {
        red();
        // Sid is outside SRed, so he sees the message only because "!" made it global. The "!"
        // itself does not appear.
        List<String> printed = run("Sue /f chat f", "Sue chat !loud");
        expect(printed, "[Sid] [SRed] Sue: loud");
        expectNone(printed, "(Faction)");
        // SRed has no allies, so the ally message reaches Sue and not Sid.
        printed = run("Sam /f chat a", "Sam chat quiet");
        expect(printed, "[Sue] [SRed] Sam: quiet");
        expectNone(printed, "[Sid]");
        printed = run("Sue /f leave", "Sue chat after");
        expect(printed, "[Sid] [-] Sue: after");
        expectNone(printed, "(Faction)");
    }

    /** [Buy]/[Sell] need popura.economy; only the held stack sells, an exact stack empties the hand, left clicks trade too. */
    @Test
    void shopSigns() {
        run("join Sam", "join Sue", "perm Sam popura.economy", "Sue sign 5 64 5 [Buy]|1|diamond|1", "Sam sign 6 64 5 [Sell]|3|iron ingot|$12",
                "Sam sign 7 64 5 [Buy]|1|diamond|$101");
        // Sue lacks popura.economy, so the first line of her sign is replaced and the sign sells
        // nothing.
        assertEquals("NoPermission", ((Sign) server.getWorld("world").getBlockAt(5, 64, 5).getState()).getLine(0));
        // Sign 7 costs $101, more than Sue's $100. The first sell is tried with an empty hand and
        // the second with 2 of the 3 ingots.
        List<String> printed = run("Sue right 5 64 5", "Sue right 7 64 5", "Sue right 6 64 5", "Sue give IRON_INGOT 2", "Sue right 6 64 5");
        expectNone(printed, "You bought");
        expect(printed, "[Sue] You do not have enough money.");
        expect(printed, "[Sue] You must hold IRON_INGOT in your hand to sell it.");
        expect(printed, "[Sue] You need 3x IRON_INGOT in your hand to sell here.");
        // The third ingot makes an exact stack of 3, which the sale takes whole. A left click
        // trades too, and 100 + 12 = 112.
        printed = run("Sue give IRON_INGOT 1", "Sue left 6 64 5", "Sue inv", "Sue /bal");
        expect(printed, "[Sue] You sold 3x IRON_INGOT for $12.");
        // Nothing left before "armour" means every slot is empty.
        expect(printed, "[Sue] inventory:, armour");
        expect(printed, "[Sue] Your balance: $112");
        // with one free slot, what does not fit in it drops at her feet
        for (int slot = 0; slot < 35; slot++) {
            run("Sue give STONE 64");
        }
        printed = run("Sam sign 8 64 5 [Buy]|100|dirt|$10", "Sue right 8 64 5");
        expect(printed, "[Sue] You bought 100x dirt for $10.");
        expect(printed, "item ItemStack{DIRT x 36}");
    }

    /** A shop sign with a bad amount, material or price trades nothing. */
    @Test
    void badShopSigns() {
        run("join Sam", "join Sue", "perm Sam popura.economy", "Sue give IRON_INGOT 5", "Sam sign 1 64 5 [Buy]|x|diamond|3",
                "Sam sign 2 64 5 [Buy]|1|nothing|3", "Sam sign 3 64 5 [Buy]|1|diamond|3x", "Sam sign 4 64 5 [Sell]|1|iron_ingot|free");
        List<String> printed = run("Sue right 1 64 5", "Sue right 2 64 5", "Sue right 3 64 5", "Sue right 4 64 5", "Sue inv", "Sue /bal");
        // Still 5 ingots, so none of the signs traded.
        expect(printed, "[Sue] inventory: 0=ItemStack{IRON_INGOT x 5}, armour");
        expect(printed, "[Sue] Your balance: $100");
    }

    /** /pay, /f deposit and /f withdraw refuse a missing target, a bad number and a negative amount. */
    @Test
    void moneyCommandErrors() {
        red();
        List<String> printed = run("Sue /pay Nobody 5", "Sam /f deposit abc", "Sam /f withdraw -3", "Sam /f money");
        expect(printed, "[Sue] That player must be online.");
        expect(printed, "[Sam] That is not a valid number.");
        expect(printed, "[Sam] must be positive");
        expect(printed, "[Sam] Faction bank: $0");
        // Neither the bad deposit nor the negative withdrawal moved any money.
        expect(printed, "[Sam] Your balance: $100");
    }

    /** /fadmin needs popura.admin; its commands refuse bad numbers, types, targets and factions. */
    @Test
    void adminCommandErrors() {
        red();
        expect(run("Sue /fadmin setmoney SRed 5"), "[Sue] You do not have permission to do that.");
        List<String> printed = run("op Sam", "Sam /fadmin setmoney SRed x", "Sam /fadmin setdtr SRed NaN", "Sam /fadmin setforceinvite SRed x",
                "Sam /fadmin setfreeze SRed x", "Sam /fadmin setpriority SRed x", "Sam /fadmin dupemoney x", "Sam /fadmin mark SRed bogus",
                "Sam /fadmin setrole Nobody LEADER", "join Sol", "Sam /fadmin setrole Sol LEADER", "Sam /fadmin setmoney Nowhere 5", "Sam /f show");
        // setmoney, setdtr with NaN, setforceinvite, setfreeze, setpriority and dupemoney each
        // refuse once.
        assertEquals(6, printed.stream().filter(line -> line.equals("[Sam] Not an integer")).count());
        expect(printed, "[Sam] invalid type");
        expect(printed, "[Sam] target is not online");
        // Sol is online but has no faction.
        expect(printed, "[Sam] that player does not have faction");
        expect(printed, "[Sam] No such faction was found.");
        // /f show confirms that none of the refused commands changed SRed.
        expect(printed, "[Sam] Balance: $0");
        expect(printed, "[Sam] DTR freeze: Not Frozen");
    }
}

package net.obsaren.popura;

import java.util.List;

import org.junit.jupiter.api.Test;

class FactionRulesTest extends ServerTest {

    private void says(String line, String expected) {
        expect(run(line, "tick"), expected);
    }

    /** Each role condition lets the lowest allowed role through and refuses the one below it. */
    @Test
    void roleConditions() {
        run("join Fred", "join Finn", "join Fay", "Fred /f create Frogs", "Fred /f invite Finn", "Finn /f join Frogs");
        says("Fay /f leave", "[Fay] You are not in a faction.");
        says("Fay /f rename Toads", "[Fay] You are not in a faction.");
        says("Fay /f promote Finn", "[Fay] You are not in a faction.");
        says("Fay /f disband", "[Fay] You are not in a faction.");
        says("Fred /f create Toads", "[Fred] You are already in a faction.");
        says("Finn /f invite Fay", "[Finn] You must be at least an officer");
        run("Fred /f promote Finn");
        says("Finn /f invite Fay", "[Fay] You have been invited to join Frogs.");
        says("Finn /f promote Fay", "[Finn] You must be the leader or a co-leader");
        says("Finn /f coleader Fay", "[Finn] You must be the leader or a co-leader");
        run("Fay /f join Frogs", "Fred /f coleader Finn", "tick");
        says("Finn /f promote Fay", "[Fay] Fay has been promoted to officer.");
        says("Finn /f disband", "[Finn] You must be the leader or a co-leader");
        says("Finn /f coleader Fay", "[Finn] You must be the leader or a co-leader");
    }

    /** Tags are filled by the type of each argument, in turn, whatever the order; nested tags delegate. */
    @Test
    void tagFilling() {
        run("join Fred", "join Finn 47 ja_JP", "op Fred", "Fred /f create Frogs", "Fred /f invite Finn", "Finn /f join Frogs");
        // arguments (faction, player): the player tag skips the faction; the second faction tag reuses it
        says("Fred /fadmin setdtr Frogs 2", "[Fred] An admin, Fred, set the DTR of Frogs to 2.00.");
        // arguments (amount, player) against a ja_JP text that puts the player tag first
        says("Fred /pay Finn 25", "[Finn] Fredから$25を受け取りました。");
        List<String> printed = run("Fred /f deposit 40", "Fred /f money");
        expect(printed, "[Fred] Faction bank: $40");
        expect(printed, "[Fred] Your balance: $35");
    }

    /** One refused input for each /f command that checks its arguments. */
    @Test
    void badInput() {
        run("join Fred", "join Finn", "op Fred", "Fred /f create Frogs");
        says("Fred /f rename Bad-Name", "[Fred] A faction name must be 3 to 16 letters or digits.");
        says("Fred /f invite Nobody", "[Fred] Invitation must be online");
        says("Fred /f uninvite Finn", "[Fred] not invited");
        says("Fred /f forceinvite Finn", "[Fred] You can only invite kicked player");
        says("Finn /f join Nowhere", "[Finn] No such faction was found.");
        says("Fred /f kick Finn", "[Fred] That player must be in your faction.");
        says("Fred /f promote Finn", "[Fred] That player must be in your faction.");
        says("Fred /f demote Nobody", "[Fred] That player must be in your faction.");
        says("Fred /f coleader Finn", "[Fred] That player must be in your faction.");
        says("Fred /f leader Finn", "[Fred] That player must be in your faction.");
        says("Fred /f show Finn", "[Fred] That player is not in a faction.");
        says("Fred /f top nonsense", "[Fred] Usage: /f top <type>.");
        says("Fred /f list x", "[Fred] Page 1 of 1.");
        says("Fred /f deposit lots", "[Fred] That is not a valid number.");
        says("Fred /f ally Nowhere", "[Fred] No such faction was found.");
    }
}

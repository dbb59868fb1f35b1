package net.obsaren.popura;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The claim, protection, safe-zone, mining and soulbound jobs, driven through console lines (the ground is y 3). */
class ClaimJobsTest extends ServerTest {

    /**
     * Picks the Cabin faction's claim rows; each query puts its own column list in front.
     */
    private static final String CABIN_CLAIM = "FROM popura_claims c JOIN popura_factions f ON c.faction = f.uuid WHERE f.name = 'Cabin'";

    /** The wand claims two corners, a corner click extends the claim, /f map shows pillars no one can stand on, /f unclaim frees it. */
    @Test
    void wandClaimsAndExtendsMapShowsPillarsAndUnclaimFrees() throws Exception {
        run("join Carl");
        List<String> p = run("Carl /f create Cabin", "Carl /f claim", "Carl inv", "Carl left 0 3 0", "Carl right 5 3 5", "Carl /f claim confirm");
        expect(p, "[Carl] inventory: 0=ItemStack{WOOD_HOE", "Claiming Wand");
        expect(p, "[Carl] First corner set.");
        // Corners 0,0 and 5,5 are inclusive: 6 by 6 = 36 blocks.
        expect(p, "[Carl] Second corner set. This claim is 36 blocks and costs $0.");
        // The marker stands one block above the ground, at y 4.
        expect(p, "[Carl] packet block_change 5 4 5 EMERALD_BLOCK");
        expect(p, "[Carl] Your faction has claimed this land.");
        p = run("Carl left 5 3 5", "Carl right 9 3 5", "Carl left 5 3 5");
        // Extending to x 9 gives 10 by 6 = 60 blocks.
        expect(p, "[Carl] Extending your claim will cost $0 (size 36 to 60).");
        expect(p, "[Carl] Your faction has claimed this land.");
        // Min X, min Z, max X, max Z after the extension.
        assertEquals("0 0 9 5", query("SELECT CONCAT_WS(' ', minX, minZ, maxX, maxZ) " + CABIN_CLAIM));
        // The move onto the pillar at 9, 5 must be sent back to where Carl stood.
        p = run("Carl move 12.5 4 12.5", "Carl /f map", "tick", "Carl move 9.5 10 5.5", "tick");
        expect(p, "[Carl] Nearby claims shown with pillars: 1.");
        expect(p, "[Carl] packet block_change 9 8 5 DIAMOND_ORE");
        expect(p, "[Carl] teleport world 12.5 4 12.5");
        expect(run("Carl /f unclaim"), "[Carl] Your faction has given up its claim.");
        assertEquals("0", query("SELECT COUNT(*) " + CABIN_CLAIM));
    }

    /** Crossing a claim border tells the player what he leaves and enters, until /f coords off. */
    @Test
    void borderCrossingMessagesUntilCoordsOff() {
        run("join Carl", "join Cora");
        claim("Carl", "Cabin", 0, 0, 5, 5);
        List<String> p = run("Cora move 9.5 4 9.5", "Cora move 4.5 4 4.5");
        expect(p, "[Cora] Now leaving: Cabin (DeathBan)");
        expect(p, "[Cora] Now entering: Wilderness (DeathBan)");
        expect(p, "[Cora] Now leaving: Wilderness (DeathBan)");
        expect(p, "[Cora] Now entering: Cabin (DeathBan)");
        p = run("Cora /f coords off", "Cora move 9.5 4 9.5");
        expect(p, "[Cora] Region messages are now off.");
        expectNone(p, "Now leaving");
    }

    /** /f sethome in the claim, /f home after a 10 s warm-up, cancelled by a move; /f stuck leads to the wilderness. */
    @Test
    void homeAfterWarmUpCancelledByMoveAndStuckLeadsOut() throws Exception {
        run("join Carl");
        claim("Carl", "Cabin", 0, 0, 5, 5);
        expect(run("Carl move 2.5 4 3.5", "Carl /f sethome"), "[Carl] The home of Cabin has been set at 2, 3.");
        // The warm-up is 200 ticks, so after 199 nothing has been teleported; the next tick does
        // it.
        List<String> p = run("Carl move 12.5 4 2.5", "Carl /f home", "tick 199");
        expect(p, "[Carl] Teleporting to your faction home in 10 seconds.");
        expectNone(p, "teleport world");
        p = run("tick");
        expect(p, "[Carl] teleport world 2.5 4 3.5");
        expect(p, "[Carl] You have been teleported to your faction home.");
        // A one-block move 20 ticks into the warm-up cancels it; the next 200 ticks bring no
        // teleport.
        p = run("Carl /f home", "tick 20", "Carl move 2.5 4 4.5", "tick 200");
        expect(p, "[Carl] You moved or took damage, so your teleport was cancelled.");
        expectNone(p, "teleport world");
        // Three minutes are 3600 ticks.
        p = run("Carl move 8.5 4 3.5", "Carl /f stuck", "tick 3600");
        expect(p, "[Carl] You will be teleported to a safe place in 3 minutes.");
        expect(p, "[Carl] teleport world 18 6 3");
        // Queried after stop, so the check covers what is stored when the server shuts down.
        run("stop");
        // Stored in block coordinates: the home set at 2.5 4 3.5 is kept as 2 4 3.
        assertEquals("2 4 3", query("SELECT CONCAT_WS(' ', h.x, h.y, h.z) FROM popura_homes h JOIN popura_claims c ON h.claim = c.uuid"
                + " JOIN popura_factions f ON c.faction = f.uuid WHERE f.name = 'Cabin'"));
    }

    /** Outsiders change nothing in a claim, nor do explosions, fire, pistons, liquids or dispensers across its border; raidable or /fadmin build lets them. */
    @Test
    void claimIsProtectedUntilRaidableOrBuildBypass() {
        run("join Carl", "join Cora", "op Carl");
        claim("Carl", "Cabin", 0, 0, 5, 5);
        // A chest inside, stone on the edge at x 5, and water and a dispenser just outside at x 6,
        // for the checks that follow.
        run("setblock 2 4 2 CHEST", "setblock 5 4 1 STONE", "setblock 6 4 3 WATER", "setblock 6 4 4 DISPENSER 4", "setblock 5 4 2 STONE",
                "Cora give WATER_BUCKET", "Carl give MINECART", "Cora give MINECART", "Cora give BOAT");
        // the bucket emptied from the wilderness onto the claim's side lands in the claim
        for (String act : new String[] {"break 2 3 3", "place 3 4 3 STONE", "bucket empty 3 3 3", "bucket empty 6 3 2 WEST", "hang PAINTING 4 4 4"}) {
            // Each act must be refused, and nothing may reach Carl or spawn.
            List<String> p = run("Cora " + act);
            expect(p, "[Cora] You cannot do that in the territory of Cabin.");
            expectNone(p, "[Carl]");
            expectNone(p, "spawned");
        }
        // the second piston, inside the claim, would push the claim's edge block out of it
        List<String> p = run("Cora right 2 4 2", "explode 3 4 3", "fire 3 4 3 SPREAD", "burn 2 3 2", "piston 6 4 1 WEST",
                "piston 4 4 2 EAST", "flow 6 4 3 WEST", "dispense 6 4 4");
        // None of these may open the chest, change a block or drop an item.
        expectNone(p, "inventory opened");
        expect(p, "explosion cancelled");
        expectNone(p, "block_change");
        expectNone(p, "item ItemStack");
        p = run("Carl hold 1", "Carl right 2 3 2", "Cora hold 1", "Cora right 8 3 8", "Cora hold 2", "Cora right 8 3 8");
        expect(p, "[#", "spawned MINECART at world 2.5 4 2.5");
        // The minecart is placed inside the claim for Carl but refused for Cora in the wilderness.
        expect(p, "[Cora] Minecarts are temporary disabled in wilderness");
        expect(p, "[Cora] Boats are temporarily disabled.");
        // A negative DTR makes the claim raidable, so Cora's break goes through.
        expect(run("Carl /fadmin setdtr Cabin -1", "Cora break 2 3 3"), "[Cora] packet block_change 2 3 3 AIR");
        // With DTR back at 1, only the build bypass lets her break.
        expect(run("Carl /fadmin setdtr Cabin 1", "op Cora", "Cora /fadmin build", "Cora break 3 3 3"), "[Cora] packet block_change 3 3 3 AIR");
    }

    /** In a SAFEZONE claim no harm, no hunger, no monster, no pearl in and no vehicle destroyed. */
    @Test
    void safeZoneKeepsPlayersMobsAndVehiclesSafe() {
        // The safe zone covers 0..9 by 0..9; Cid then stands outside it at 20.5.
        run("join Cid", "join Carl", "op Cid", "Cid /f create Spawnzone", "Cid /fadmin mark Spawnzone SAFEZONE", "Cid /f claim",
                "Cid left 0 3 0", "Cid right 9 3 9", "Cid /f claim confirm", "Cid move 20.5 4 20.5");
        // The pearl lands inside the zone, so no teleport may follow.
        List<String> p = run("Cid pearl 3.5 4 3.5", "Cid attack Carl 5", "Carl hunger 5", "spawn ZOMBIE 4 4 4", "spawn PIG 4 4 5");
        expect(p, "[Cid] You cannot use ender pearls to enter a safe zone.");
        expectNone(p, "teleport");
        expectNone(p, "[Carl] health");
        expectNone(p, "[Carl] food");
        expect(p, "spawn of ZOMBIE cancelled");
        expect(p, "spawned PIG at world 4 4 5");
        String cart = entity(run("vehicle MINECART 5 4 5"), "spawned MINECART");
        // The minecart at 5 4 5 is inside the zone, so attacking it removes nothing.
        expectNone(run("Cid attack " + cart), "removed");
        // At 20.5 Carl is outside the zone, where hunger applies again.
        expect(run("Carl move 20.5 4 21.5", "Carl hunger 5"), "[Carl] food 5");
    }

    /** Ores broken, with or without a tool, are counted; iron or gold placed by a player and silk-touch breaks are not. */
    @Test
    void minedOresCountedButNotPlacedOresOrSilkTouch() throws Exception {
        // Counted: the bare-handed diamond and the pickaxe's diamond, iron and gold. Not counted:
        // the placed iron and gold and the silk-touch diamond.
        run("join Carl", "setblock 9 3 10 DIAMOND_ORE", "Carl break 9 3 10", "Carl give DIAMOND_PICKAXE", "setblock 10 3 10 DIAMOND_ORE", "setblock 11 3 10 IRON_ORE",
                "setblock 12 3 10 GOLD_ORE", "Carl break 10 3 10", "Carl break 11 3 10", "Carl break 12 3 10",
                "Carl place 13 4 10 IRON_ORE", "Carl break 13 4 10", "Carl place 14 4 10 GOLD_ORE", "Carl break 14 4 10",
                "Carl enchant SILK_TOUCH", "setblock 15 3 10 DIAMOND_ORE", "Carl break 15 3 10", "Carl quit");
        // Read after quit: diamond 2, iron 1, gold 1.
        assertEquals("2 1 1", query("SELECT CONCAT_WS(' ', diamond_mined, iron_mined, gold_mined) FROM popura_players WHERE lastknownname = 'Carl'"));
    }

    /** The soulbound wand vanishes when dropped, stays out of other inventories and is not dropped on death. */
    @Test
    void soulboundWandNeverLeavesItsOwner() {
        run("join Carl", "join Cora", "tick", "Carl /f create Cabin", "Carl /f claim", "Carl hold 4");
        List<String> p = run("Carl drop", "Carl inv");
        // Dropping the wand removes its item entity.
        expect(p, "] removed");
        expectNone(p, "WOOD_HOE");
        // 180 ticks, 9 s, pass before the second /f claim.
        p = run("tick 180", "Carl /f claim", "setblock 9 4 9 CHEST", "Carl right 9 4 9", "Carl click 31", "Carl inv", "Carl close");
        expect(p, "[Carl] inventory opened: container.chest");
        expect(p, "[Carl] inventory: 0=", " 4=ItemStack{WOOD_HOE");
        // Carl dies from the 30 damage; his drops hold the potato but not the wand.
        p = run("Cora attack Carl 30");
        expect(p, "item ItemStack{BAKED_POTATO");
        expectNone(p, "WOOD_HOE");
    }
}

/*
 * Checks that the plug-in enables, writes a new faction to MariaDB at once, and on stop saves play
 * time for players still online.
 */
package net.obsaren.popura;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartStopTest extends ServerTest {

    /** The plug-in starts against MariaDB and saves the online players on stop. */
    @Test
    void startsAndSavesOnlinePlayersOnStop() throws Exception {
        assertTrue(server.getPluginManager().isPluginEnabled("Popura"));
        run("join Alice", "Alice /f create Stopping");
        assertEquals("Stopping", query("SELECT name FROM popura_factions WHERE name = 'Stopping'"));
        // A 300 ms sleep before stop must give a play_time of at least 300, so it is counted in
        // milliseconds.
        run("sleep 300", "stop");
        assertTrue(Long.parseLong(query("SELECT play_time FROM popura_players WHERE lastknownname = 'Alice'")) >= 300);
    }
}

package net.obsaren.popura.tab;

import net.minecraft.server.v1_7_R4.PacketPlayOutPlayerInfo;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * A pre-1.8 client's tab list as a grid of 21 rows by 3 columns, one tab entry per cell, named by
 * the cell's text. Such a client lists entries in the order they were added, row by row.
 */
public class PlayerTab {

    static final int ROWS = 21;
    static final int COLUMNS = 3;

    private final Player player;

    /**
     * The entry name each cell was last sent under, row by row; null until prepareOrReset.
     */
    private final String[] names = new String[ROWS * COLUMNS];

    public PlayerTab(Player player) {
        this.player = player;
    }

    /**
     * Removes the entries sent before, if any, then fills every cell with a blank one.
     */
    public void prepareOrReset() {
        synchronized (PlayerTab.class) {
            // Set only inside the lock, while this tab's own packets go out.
            FactionTabManager.ALLOW_TAB = true;
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null) {
                    send(names[i], false);
                }
            }
            for (int i = 0; i < names.length; i++) {
                names[i] = name(i, " ");
                send(names[i], true);
            }
            FactionTabManager.ALLOW_TAB = false;
        }
    }

    /**
     * Sends nothing when the cell already shows this text. Otherwise the cell and every cell after
     * it are removed and added again, because the client appends an added entry at the end.
     */
    public void setText(int y, int x, String text) {
        // Row-major: row 2, column 1 is cell 7. Rows run 0 to 20 and columns 0 to 2; anything else
        // is outside the array.
        int index = y * COLUMNS + x;
        String name = name(index, text);
        if (name.equals(names[index])) {
            return;
        }
        // ALLOW_TAB is one switch for every tab, so tabs send one at a time.
        synchronized (PlayerTab.class) {
            FactionTabManager.ALLOW_TAB = true;
            // Resending starts at the changed cell: changing cell 60 resends 3 entries, changing
            // cell 0 resends all 63.
            for (int i = index; i < names.length; i++) {
                // Expects prepareOrReset to have run, so no name here is null.
                send(names[i], false);
            }
            names[index] = name;
            for (int i = index; i < names.length; i++) {
                send(names[i], true);
            }
            FactionTabManager.ALLOW_TAB = false;
        }
    }

    /**
     * A 1.7 entry name is at most 16 characters and unique, so the text is cut to 12 and followed
     * by two invisible colour codes spelling the cell's index in hex.
     */
    private String name(int index, String text) {
        // Twelve characters leave room for the four-character suffix: 12 + 4 = 16.
        if (text.length() > 12) {
            text = text.substring(0, 12);
        }
        // Cell 62 gives the colour char, 3, the colour char, e; indexes stop at 62, so two hex
        // digits always fit.
        return text + ChatColor.COLOR_CHAR + Integer.toHexString(index / 16) + ChatColor.COLOR_CHAR
                + Integer.toHexString(index % 16);
    }

    /**
     * Action 0 adds the entry, 4 removes it.
     */
    private void send(String name, boolean online) {
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo();
        packet.action = online ? 0 : 4;
        packet.username = name;
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }
}

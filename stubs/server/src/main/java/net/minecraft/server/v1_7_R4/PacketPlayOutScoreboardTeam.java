// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.PacketPlayOutScoreboardTeam): a client-side team change.
package net.minecraft.server.v1_7_R4;

import java.util.ArrayList;
import java.util.Collection;

public class PacketPlayOutScoreboardTeam extends Packet {
    /** Team name. */
    public String a = "";
    /** Prefix. */
    public String c = "";
    /** Suffix. */
    public String d = "";
    /** Player names. */
    public Collection<String> e = new ArrayList<String>();
    /** Mode: 0 create, 1 remove, 2 update, 3 add players, 4 remove players. */
    public int f;
    /** Friendly flags: 1 friendly fire, 2 see invisible teammates. */
    public int g;

    @Override
    public String toString() {
        String[] modes = {"create", "remove", "update", "add", "remove_players"};
        String text = "team " + (f >= 0 && f < modes.length ? modes[f] : String.valueOf(f)) + " " + a;
        if (f == 0 || f == 2) {
            text += " prefix=\"" + c + "\" suffix=\"" + d + "\" flags=" + g;
        }
        if (f == 0 || f == 3 || f == 4) {
            text += " players=" + e;
        }
        return text;
    }
}

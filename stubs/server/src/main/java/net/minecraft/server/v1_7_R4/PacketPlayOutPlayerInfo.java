// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.PacketPlayOutPlayerInfo): one tab-list entry change.
package net.minecraft.server.v1_7_R4;

public class PacketPlayOutPlayerInfo extends Packet {
    public static final int ADD_PLAYER = 0;
    public static final int REMOVE_PLAYER = 4;
    private static final String[] ACTIONS = {"add", "gamemode", "latency", "display_name", "remove"};

    /** 0 add, 1 game mode, 2 latency, 3 display name, 4 remove; a pre-1.8 client only knows add and remove. */
    public int action;
    /** The entry's text. */
    public String username;

    public static PacketPlayOutPlayerInfo addPlayer(EntityPlayer player) {
        return create(ADD_PLAYER, player.getBukkitEntity().getName());
    }

    public static PacketPlayOutPlayerInfo removePlayer(EntityPlayer player) {
        return create(REMOVE_PLAYER, player.getBukkitEntity().getName());
    }

    private static PacketPlayOutPlayerInfo create(int action, String username) {
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo();
        packet.action = action;
        packet.username = username;
        return packet;
    }

    @Override
    public String toString() {
        return "player_info " + (action >= 0 && action < ACTIONS.length ? ACTIONS[action] : String.valueOf(action))
                + " \"" + username + "\"";
    }
}

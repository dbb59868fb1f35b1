// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.PlayerConnection): sends packets through the packet listeners, then prints them.
package net.minecraft.server.v1_7_R4;

import io.syuu.packet.PacketListener;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;

public class PlayerConnection {
    public final EntityPlayer player;
    public final NetworkManager networkManager;

    public PlayerConnection(NetworkManager networkManager, EntityPlayer player) {
        this.networkManager = networkManager;
        this.player = player;
        player.playerConnection = this;
    }

    /**
     * Unlike the server's connection, nothing is handed to a network manager, and when the player
     * is not connected the packet never reaches the listeners.
     */
    public void sendPacket(Packet packet) {
        CraftPlayer bukkit = player.getBukkitEntity();
        if (!bukkit.isConnected()) {
            return;
        }
        PacketListener.handleSend(bukkit, packet);
        bukkit.getServer().output("[" + bukkit.getName() + "] packet " + packet.toString().replace(ChatColor.COLOR_CHAR, '&'));
    }
}

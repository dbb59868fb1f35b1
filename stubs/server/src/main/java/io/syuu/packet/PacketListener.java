// Stand-in for the syuu fork's packet hook (io.syuu.packet.PacketListener): each packet to a player passes every onSend first.
package io.syuu.packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.v1_7_R4.Packet;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class PacketListener {
    private static final List<PacketListener> LISTENERS = new CopyOnWriteArrayList<PacketListener>();
    private final Plugin plugin;

    public PacketListener(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public abstract void onSend(Player player, Packet packet);

    public static void addListener(PacketListener listener) {
        LISTENERS.add(listener);
    }

    /** Called by the server for each packet it sends; listeners of disabled plug-ins are skipped. */
    public static void handleSend(Player player, Packet packet) {
        for (PacketListener listener : LISTENERS) {
            if (listener.plugin == null || listener.plugin.isEnabled()) {
                try {
                    listener.onSend(player, packet);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}

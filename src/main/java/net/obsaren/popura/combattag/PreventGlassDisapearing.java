/*
 * Registers a send listener that keeps the fake combat glass on screen: each outgoing block-change
 * packet whose coordinates match a stored glass location for that player is rewritten to stained
 * glass with the manager's color. Server updates to those blocks therefore never replace the glass
 * until the manager drops the player's entry.
 */
package net.obsaren.popura.combattag;

import io.syuu.packet.PacketListener;

import java.util.List;

import net.minecraft.server.v1_7_R4.Blocks;
import net.minecraft.server.v1_7_R4.Packet;
import net.minecraft.server.v1_7_R4.PacketPlayOutBlockChange;
import net.obsaren.popura.PopuraPlugin;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PreventGlassDisapearing
{
    public static void tryRegister(final CombatTagManager combatTagManager){
        PacketListener.addListener(new PacketListener(PopuraPlugin.getInstance()) {
            @Override
            public void onSend(Player player, Packet packet) {
                if (packet instanceof PacketPlayOutBlockChange) {
                    PacketPlayOutBlockChange packetPlayOutBlockChange = (PacketPlayOutBlockChange) packet;
                    if (combatTagManager.map.containsKey(player)) {
                        List<Location> toUpdate = combatTagManager.map.get(player);
                        // Matching relies on Location.equals, so stored entries must use the
                        // player's current world and whole block coordinates.
                        if (toUpdate.contains(new Location(player.getWorld(),
                                packetPlayOutBlockChange.a, packetPlayOutBlockChange.b, packetPlayOutBlockChange.c))) {
                            packetPlayOutBlockChange.block = Blocks.STAINED_GLASS;
                            packetPlayOutBlockChange.data = combatTagManager.color;
                        }
                    }
                }
            }
        });
    }
}

// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.PacketPlayOutBlockChange): one block as the client should see it.
package net.minecraft.server.v1_7_R4;

import org.bukkit.Material;

public class PacketPlayOutBlockChange extends Packet {
    public int a;
    public int b;
    public int c;
    public Block block;
    public int data;

    @Override
    public String toString() {
        return "block_change " + a + " " + b + " " + c + " " + Material.getMaterial(Block.getId(block)) + ":" + data;
    }
}

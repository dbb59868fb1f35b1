// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.Packet): a packet the server sends to one player.
package net.minecraft.server.v1_7_R4;

public abstract class Packet {
}

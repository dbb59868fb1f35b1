// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.Blocks): the block constants the callers use.
package net.minecraft.server.v1_7_R4;

public class Blocks {
    public static final Block STAINED_GLASS = Block.getById(95);
}

// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.EntityHuman): a human with an inventory.
package net.minecraft.server.v1_7_R4;

public abstract class EntityHuman {
    public final PlayerInventory inventory = new PlayerInventory(this);
}

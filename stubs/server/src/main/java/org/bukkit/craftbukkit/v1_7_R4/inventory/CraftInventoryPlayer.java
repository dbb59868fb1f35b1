// Stand-in for CraftBukkit v1_7_R4's CraftInventoryPlayer: Bukkit's PlayerInventory over an NMS PlayerInventory.
package org.bukkit.craftbukkit.v1_7_R4.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private final net.minecraft.server.v1_7_R4.PlayerInventory inventory;

    public CraftInventoryPlayer(net.minecraft.server.v1_7_R4.PlayerInventory inventory) {
        super(inventory.items, "container.inventory");
        this.inventory = inventory;
    }

    public net.minecraft.server.v1_7_R4.PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack[] getArmorContents() { return inventory.armor.clone(); }
    public ItemStack getBoots() { return inventory.armor[0]; }
    public ItemStack getLeggings() { return inventory.armor[1]; }
    public ItemStack getChestplate() { return inventory.armor[2]; }
    public ItemStack getHelmet() { return inventory.armor[3]; }
    /**
     * The armour setters store the stack itself; CraftBukkit stores a copy.
     */
    public void setBoots(ItemStack item) { inventory.armor[0] = item; }
    public void setLeggings(ItemStack item) { inventory.armor[1] = item; }
    public void setChestplate(ItemStack item) { inventory.armor[2] = item; }
    public void setHelmet(ItemStack item) { inventory.armor[3] = item; }
    /** As on the host, an empty hand is an AIR stack of amount 0, never null. */
    public ItemStack getItemInHand() {
        ItemStack item = items[inventory.itemInHandIndex];
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }
    public void setItemInHand(ItemStack item) { setItem(inventory.itemInHandIndex, item); }
    /**
     * No range check here; CraftBukkit throws for a slot outside 0 to 8.
     */
    public void setHeldItemSlot(int slot) { inventory.itemInHandIndex = slot; }

    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < inventory.armor.length; i++) {
            inventory.armor[i] = armor != null && i < armor.length ? armor[i] : null;
        }
    }
}

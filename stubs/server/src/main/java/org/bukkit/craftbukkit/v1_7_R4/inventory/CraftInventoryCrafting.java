// Stand-in for CraftBukkit v1_7_R4's CraftInventoryCrafting: a player's own 2x2 crafting grid, open when no other inventory is.
package org.bukkit.craftbukkit.v1_7_R4.inventory;

import org.bukkit.inventory.ItemStack;

public class CraftInventoryCrafting extends CraftInventory {
    public CraftInventoryCrafting() {
        super(new ItemStack[5], "container.crafting");
    }
}

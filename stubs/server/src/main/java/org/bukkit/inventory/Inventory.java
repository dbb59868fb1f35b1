// Stand-in for the Bukkit 1.7.10 API (org.bukkit.inventory.Inventory): only the members the callers use.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    String getName();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    /** Fills matching stacks, then empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    int firstEmpty();
    void clear();
}

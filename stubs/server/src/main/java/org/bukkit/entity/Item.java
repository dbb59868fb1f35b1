// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.Item): a dropped item stack.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}

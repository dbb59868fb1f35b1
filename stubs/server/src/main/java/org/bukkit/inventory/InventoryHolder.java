// Stand-in for the Bukkit 1.7.10 API (org.bukkit.inventory.InventoryHolder): something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}

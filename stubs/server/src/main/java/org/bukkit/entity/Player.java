// Stand-in for the Bukkit 1.7.10 API (org.bukkit.entity.Player) and the server fork's two knockback switches.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, CommandSender, OfflinePlayer, InventoryHolder {
    String getName();
    String getDisplayName();
    PlayerInventory getInventory();
    ItemStack getItemInHand();
    void setItemInHand(ItemStack item);
    void openInventory(Inventory inventory);
    void updateInventory();
    void kickPlayer(String message);
    void sendBlockChange(Location location, Material material, byte data);
    void sendBlockChange(Location location, int material, byte data);
    void setSaturation(float value);
    /** Fork-only switch of the syuu server. */
    void setKnockbackFixedOffgroundY(boolean fixed);
    /** Fork-only switch of the syuu server. */
    void setUnfixKnockback(boolean unfix);
}

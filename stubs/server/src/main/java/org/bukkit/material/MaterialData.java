// Stand-in for the Bukkit 1.7.10 API (org.bukkit.material.MaterialData): a material with its data value.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class MaterialData implements Cloneable {
    private final Material type;
    private byte data;

    public MaterialData(Material type) {
        this(type, (byte) 0);
    }

    public MaterialData(Material type, byte data) {
        this.type = type;
        this.data = data;
    }

    public Material getItemType() { return type; }
    public int getItemTypeId() { return type.getId(); }
    public byte getData() { return data; }
    public void setData(byte data) { this.data = data; }

    public ItemStack toItemStack(int amount) {
        return new ItemStack(type, amount, data);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MaterialData && ((MaterialData) obj).type == type && ((MaterialData) obj).data == data;
    }

    @Override
    public int hashCode() {
        return type.hashCode() ^ data;
    }

    @Override
    public MaterialData clone() {
        return type.getNewData(data);
    }

    @Override
    public String toString() {
        return type + "(" + data + ")";
    }
}

// Stand-in for CraftBukkit v1_7_R4's item meta (CraftMetaItem): display name, lore and enchantments of a stack.
package org.bukkit.craftbukkit.v1_7_R4.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<Enchantment, Integer>();

    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty();
    }

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; }
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<String>(lore); }
    public void setLore(List<String> lines) { lore = lines == null || lines.isEmpty() ? null : new ArrayList<String>(lines); }
    public boolean hasEnchants() { return !enchants.isEmpty(); }
    public boolean hasEnchant(Enchantment ench) { return enchants.containsKey(ench); }
    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<Enchantment, Integer>(enchants); }

    /**
     * Any level is stored and the flag is ignored; with the flag false, CraftBukkit refuses levels
     * outside the enchantment's range.
     */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        return enchants.put(ench, level) == null;
    }

    @Override
    public CraftMetaItem clone() {
        CraftMetaItem copy = new CraftMetaItem();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<String>(lore);
        copy.enchants = new LinkedHashMap<Enchantment, Integer>(enchants);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CraftMetaItem)) {
            return false;
        }
        CraftMetaItem o = (CraftMetaItem) obj;
        return (displayName == null ? o.displayName == null : displayName.equals(o.displayName))
                && (lore == null ? o.lore == null : lore.equals(o.lore)) && enchants.equals(o.enchants);
    }

    @Override
    public int hashCode() {
        return (displayName == null ? 0 : displayName.hashCode()) * 31 + (lore == null ? 0 : lore.hashCode()) * 7
                + enchants.hashCode();
    }

    @Override
    public String toString() {
        return (displayName != null ? "name=" + displayName + " " : "") + (lore != null ? "lore=" + lore + " " : "")
                + (enchants.isEmpty() ? "" : "enchants=" + enchants);
    }
}

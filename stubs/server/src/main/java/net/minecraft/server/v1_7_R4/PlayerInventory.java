// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.PlayerInventory): 36 slots and 4 armour slots, saved as NBT.
package net.minecraft.server.v1_7_R4;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** The slots hold Bukkit item stacks directly (the stand-in has no NMS item stack). */
public class PlayerInventory {
    /** Slots 0-8 are the hot bar. */
    public final ItemStack[] items = new ItemStack[36];
    /** Boots, leggings, chestplate, helmet. */
    public final ItemStack[] armor = new ItemStack[4];
    public int itemInHandIndex;
    /** Null for an offline player's inventory. */
    public EntityHuman player;

    public PlayerInventory(EntityHuman player) {
        this.player = player;
    }

    /** Saves into the list as the 1.7.10 server does: slots 0-35, armour at 100-103. */
    public NBTTagList a(NBTTagList list) {
        for (int i = 0; i < items.length; i++) {
            save(list, items[i], i);
        }
        for (int i = 0; i < armor.length; i++) {
            save(list, armor[i], 100 + i);
        }
        return list;
    }

    /** Replaces the contents with the items of the list. */
    public void b(NBTTagList list) {
        java.util.Arrays.fill(items, null);
        java.util.Arrays.fill(armor, null);
        for (int i = 0; i < list.size(); i++) {
            NBTTagCompound tag = list.get(i);
            int slot = tag.getByte("Slot") & 255;
            Material type = Material.getMaterial(tag.getShort("id"));
            if (type == null || type == Material.AIR) {
                continue;
            }
            ItemStack item = new ItemStack(type, tag.getByte("Count"), tag.getShort("Damage"));
            // Only the display name, lore and enchantments are read back from the item's tag; the
            // server's inventory keeps the whole tag compound with the item.
            NBTTagCompound extra = tag.getCompound("tag");
            ItemMeta meta = item.getItemMeta();
            NBTTagCompound display = extra.getCompound("display");
            if (display.hasKey("Name")) {
                meta.setDisplayName(display.getString("Name"));
            }
            NBTTagList lore = display.getList("Lore", 8);
            if (lore.size() > 0) {
                List<String> lines = new ArrayList<String>();
                for (int j = 0; j < lore.size(); j++) {
                    lines.add(lore.getString(j));
                }
                meta.setLore(lines);
            }
            NBTTagList enchants = extra.getList("ench", 10);
            for (int j = 0; j < enchants.size(); j++) {
                meta.addEnchant(Enchantment.getById(enchants.get(j).getShort("id")), enchants.get(j).getShort("lvl"), true);
            }
            item.setItemMeta(meta);
            if (slot < items.length) {
                items[slot] = item;
            } else if (slot >= 100 && slot < 100 + armor.length) {
                armor[slot - 100] = item;
            }
        }
    }

    private static void save(NBTTagList list, ItemStack item, int slot) {
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        NBTTagCompound tag = new NBTTagCompound();
        tag.setByte("Slot", (byte) slot);
        tag.setShort("id", (short) item.getTypeId());
        tag.setByte("Count", (byte) item.getAmount());
        tag.setShort("Damage", item.getDurability());
        // Only the display name, lore and enchantments go into the tag, where the server saves the
        // item's whole tag compound; an item with meta but none of these still gets an empty "tag"
        // compound.
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            NBTTagCompound extra = new NBTTagCompound();
            NBTTagCompound display = new NBTTagCompound();
            if (meta.hasDisplayName()) {
                display.setString("Name", meta.getDisplayName());
            }
            if (meta.hasLore()) {
                NBTTagList lore = new NBTTagList();
                for (String line : meta.getLore()) {
                    lore.add(new NBTTagString(line));
                }
                display.set("Lore", lore);
            }
            if (meta.hasDisplayName() || meta.hasLore()) {
                extra.set("display", display);
            }
            if (meta.hasEnchants()) {
                NBTTagList enchants = new NBTTagList();
                for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
                    NBTTagCompound enchant = new NBTTagCompound();
                    enchant.setShort("id", (short) entry.getKey().getId());
                    enchant.setShort("lvl", entry.getValue().shortValue());
                    enchants.add(enchant);
                }
                extra.set("ench", enchants);
            }
            tag.set("tag", extra);
        }
        list.add(tag);
    }
}

package net.obsaren.popura.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.minecraft.server.v1_7_R4.EntityHuman;
import net.minecraft.server.v1_7_R4.NBTCompressedStreamTools;
import net.minecraft.server.v1_7_R4.NBTTagCompound;
import net.minecraft.server.v1_7_R4.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventoryPlayer;
import org.bukkit.inventory.PlayerInventory;

/**
 * An offline player's saved data as the server keeps it: the main world's playerdata/<uuid>.dat,
 * gzip-compressed NBT. Only its "Inventory" list is read and written; the player must stay
 * offline, or the server overwrites the file when he quits.
 */
public class ImprovedOfflinePlayer {

    private File file;
    private NBTTagCompound compound;

    /**
     * Reads the whole file at once; a player who never joined has no file and this throws.
     */
    public ImprovedOfflinePlayer(UUID uuid) {
        // Bukkit lists the default world first.
        this.file = new File(new File(Bukkit.getWorlds().get(0).getWorldFolder(), "playerdata"), uuid + ".dat");
        try (FileInputStream in = new FileInputStream(file)) {
            this.compound = NBTCompressedStreamTools.a(in);
        } catch (IOException e) {
            // Wrapped unchecked so callers need no throws clause; a missing file lands here as
            // well.
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    /**
     * A fresh copy each call, holding the main slots and the armour; changes reach the file only
     * through setInventory and savePlayerData.
     */
    public PlayerInventory getInventory() {
        // No owning entity: this inventory only holds the slots for reading and writing.
        net.minecraft.server.v1_7_R4.PlayerInventory inventory = new net.minecraft.server.v1_7_R4.PlayerInventory((EntityHuman) null);
        // 10 is the NBT type of a compound: each filled slot is one compound in the list.
        inventory.b(compound.getList("Inventory", 10));
        return new CraftInventoryPlayer(inventory);
    }

    /**
     * Takes an inventory from getInventory, which is the only kind this can write.
     */
    public void setInventory(PlayerInventory inventory) {
        NBTTagList list = new NBTTagList();
        ((CraftInventoryPlayer) inventory).getInventory().a(list);
        // Replaces the whole list; every other key of the compound stays as read.
        compound.set("Inventory", list);
    }

    public void savePlayerData() {
        // Opening truncates the file, which is then written whole from the compound.
        try (FileOutputStream out = new FileOutputStream(file)) {
            NBTCompressedStreamTools.a(compound, out);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }
}

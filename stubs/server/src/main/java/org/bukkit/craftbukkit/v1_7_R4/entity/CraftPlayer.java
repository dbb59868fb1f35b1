// Stand-in for CraftBukkit v1_7_R4's CraftPlayer: an online player; what it receives is printed as "[name] ...".
package org.bukkit.craftbukkit.v1_7_R4.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_7_R4.Block;
import net.minecraft.server.v1_7_R4.EntityPlayer;
import net.minecraft.server.v1_7_R4.NetworkManager;
import net.minecraft.server.v1_7_R4.PacketPlayOutBlockChange;
import net.minecraft.server.v1_7_R4.PlayerConnection;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventoryCrafting;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftInventoryPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CraftPlayer extends CraftLivingEntity implements Player {
    private final String name;
    private final EntityPlayer handle;
    private final CraftInventoryPlayer inventory;
    private final Inventory crafting = new CraftInventoryCrafting();
    private volatile Inventory open;
    private volatile ItemStack cursor;
    private volatile boolean connected = true;
    private volatile int foodLevel = 20;
    private List<String> sidebar = new ArrayList<String>();

    public CraftPlayer(CraftServer server, String name, UUID uuid, Location location, int protocol, String locale) {
        super(server, EntityType.PLAYER, location, uuid, 20);
        this.name = name;
        this.handle = new EntityPlayer(this);
        handle.locale = locale;
        new PlayerConnection(new NetworkManager(protocol), handle);
        inventory = new CraftInventoryPlayer(handle.inventory);
    }

    public EntityPlayer getHandle() { return handle; }
    public String getName() { return name; }
    public String getDisplayName() { return name; }
    public boolean isOnline() { return server.getOnlinePlayers().contains(this); }
    public boolean isConnected() { return connected; }
    public Player getPlayer() { return isOnline() ? this : null; }
    public boolean isOp() { return server.isOp(getUniqueId()); }
    public void setOp(boolean op) { server.setOp(getUniqueId(), op); }
    public boolean hasPermission(String node) { return server.hasPermission(this, node); }
    public CraftInventoryPlayer getInventory() { return inventory; }
    public ItemStack getItemInHand() { return inventory.getItemInHand(); }
    public void setItemInHand(ItemStack item) { inventory.setItemInHand(item); }
    /**
     * Empty here; in CraftBukkit this resends the whole inventory to the client.
     */
    public void updateInventory() { }
    /**
     * Ignored here; in CraftBukkit this sets the player's saturation.
     */
    public void setSaturation(float value) { }
    public void setKnockbackFixedOffgroundY(boolean fixed) { }
    public void setUnfixKnockback(boolean unfix) { }
    public void remove() { }
    public void kickPlayer(String message) { server.kick(this, message); }

    /** Prints "[name] food N" when the food level changes. */
    public void setFoodLevel(int value) {
        if (value != foodLevel) {
            foodLevel = value;
            server.output("[" + name + "] food " + value);
        }
    }

    /** Closes the connection: later messages and packets are dropped (he may still be listed online). */
    public void disconnect() {
        connected = false;
    }

    /** Each line of the message is printed as "[name] line", colour codes stripped. */
    public void sendMessage(String message) {
        if (connected && message != null) {
            for (String line : message.split("\n")) {
                server.output("[" + name + "] " + ChatColor.stripColor(line));
            }
        }
    }

    /** Stand-in only: shows the player his sidebar, printed when it changed. */
    public synchronized void setSidebar(List<String> lines) {
        if (!lines.equals(sidebar)) {
            sidebar = new ArrayList<String>(lines);
            server.output(("[" + name + "] sidebar: " + ChatColor.stripColor(StringUtils.join(lines, " | "))).trim());
        }
    }

    /** A line typed by the player: "/..." is a command, anything else chat. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled() && !server.dispatchCommand(this, event.getMessage().substring(1))) {
                sendMessage("Unknown command.");
            }
            return;
        }
        Set<Player> recipients = new LinkedHashSet<Player>(server.getOnlinePlayers());
        // This fires synchronously on the calling thread with async false, whereas chat arriving
        // from a client fires this event asynchronously in CraftBukkit.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, this, message, recipients);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            String line = String.format(event.getFormat(), getDisplayName(), event.getMessage());
            for (Player recipient : event.getRecipients()) {
                recipient.sendMessage(line);
            }
        }
    }

    public void sendBlockChange(Location location, Material material, byte data) {
        sendBlockChange(location, material.getId(), data);
    }

    public void sendBlockChange(Location location, int material, byte data) {
        PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange();
        packet.a = location.getBlockX();
        packet.b = location.getBlockY();
        packet.c = location.getBlockZ();
        packet.block = Block.getById(material);
        packet.data = data;
        handle.playerConnection.sendPacket(packet);
    }

    /** Fires PlayerTeleportEvent; unless cancelled, moves the player and prints "[name] teleport world x y z". */
    @Override
    public boolean teleport(Location to, TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !connected) {
            return false;
        }
        location = event.getTo().clone();
        server.output("[" + name + "] teleport " + CraftServer.format(location));
        return true;
    }

    /** A move by the player: fires PlayerMoveEvent; a cancelled move leaves him where he was. */
    public boolean move(Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.output("[" + name + "] move cancelled");
            return false;
        }
        location = event.getTo().clone();
        return true;
    }

    /** The inventory the player looks at: the open one, else his own crafting grid. */
    public Inventory getTopInventory() {
        Inventory top = open;
        return top != null ? top : crafting;
    }

    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack item) { cursor = item; }

    public void openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired here, unlike CraftBukkit, where a listener can cancel the
        // opening.
        closeInventory();
        open = inventory;
        server.output("[" + name + "] inventory opened: " + ChatColor.stripColor(inventory.getName()) + " ("
                + inventory.getSize() + " slots)");
    }

    /** Fires InventoryCloseEvent for the open inventory; an item on the cursor goes back to the player's own. */
    public void closeInventory() {
        Inventory top = open;
        if (top != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(this, top));
            open = null;
            server.output("[" + name + "] inventory closed");
        }
        // The cursor stack goes back into the player's own inventory here; in vanilla a stack left
        // on the cursor is dropped at the player when a window closes.
        if (cursor != null) {
            inventory.addItem(cursor);
            cursor = null;
        }
    }

    @Override
    protected void showHealth() {
        server.output("[" + name + "] health " + CraftServer.format(health));
    }

    /**
     * Fires PlayerDeathEvent (drops: inventory and armour); broadcasts the death message, drops the
     * drops and empties the inventory. The player stays dead until he respawns.
     */
    @Override
    protected void die() {
        dead = true;
        closeInventory();
        List<ItemStack> drops = new ArrayList<ItemStack>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        for (ItemStack item : inventory.getArmorContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        String message = killer != null ? name + " was slain by " + killer.getName() : name + " died";
        // Dropped experience is always 0 here, whereas CraftBukkit derives it from the player's
        // experience.
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, 0, message);
        server.getPluginManager().callEvent(event);
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
            server.broadcastMessage(event.getDeathMessage());
        }
        inventory.clear();
        inventory.setArmorContents(null);
        for (ItemStack drop : event.getDrops()) {
            getWorld().dropItemNaturally(location, drop);
        }
    }

    /** Fires PlayerRespawnEvent and brings a dead player back at its location with full health and food. */
    public void respawn() {
        if (!dead) {
            return;
        }
        // The bed-spawn flag is always false and the spot is the world's spawn point; CraftBukkit
        // uses the player's bed when he has a valid one and sets the flag.
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, ((CraftWorld) getWorld()).getSpawnLocation(), false);
        server.getPluginManager().callEvent(event);
        location = event.getRespawnLocation().clone();
        health = getMaxHealth();
        foodLevel = 20;
        killer = null;
        clearEffects();
        dead = false;
        server.output("[" + name + "] respawn " + CraftServer.format(location));
    }
}

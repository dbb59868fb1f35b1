// Stand-in server's console (org.bukkit.craftbukkit.Console): each line acts for the world or for one player.
package org.bukkit.craftbukkit;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_7_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntities;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntities.CraftArrow;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntities.CraftHanging;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntities.CraftItem;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockIgniteEvent.IgniteCause;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.vehicle.VehicleCreateEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.Dispenser;

/**
 * Console lines. Blank lines and lines starting with # are ignored. A line is a world verb, or an
 * online player's name followed by a player verb. x y z are block coordinates (move, pearl and
 * spawn take decimals too); a trailing [world] is world, world_nether or world_the_end. After each
 * line, and after each tick, the console waits (up to 5 s) for the one-off async tasks started.
 * Output: "[name] text" for a message to a player (colour codes stripped) and "[name] packet ..."
 * for a packet (colour codes as &x); also "[name] teleport world x y z", "kicked: reason", "refused:
 * reason", "health N", "food N", "sidebar: a | b", "move cancelled", "respawn world x y z",
 * "inventory opened: title (N slots)", "inventory closed". "[#id] ..." is about an entity (spawned,
 * item, name, health, died, removed, lightning, explosion; colour codes as &x), "[console] text" a message to the
 * console, "! line: problem" a line that failed.
 *
 * World verbs:
 *   join NAME [PROTOCOL] [LOCALE]     log in: PROTOCOL 47 (1.8 client, default) or 5 (1.7.10), LOCALE en_US
 *   op NAME | deop NAME               make or unmake an operator
 *   perm NAME NODE [true|false]       grant (or deny) a permission node
 *   console COMMAND LINE              run a command as the console
 *   setblock x y z MATERIAL [DATA] [world]
 *   explode x y z [RADIUS] [world]    TNT: ExplosionPrimeEvent, EntityExplodeEvent (blocks within RADIUS, 3)
 *   piston x y z FACE [retract] [world]   BlockPistonExtendEvent / BlockPistonRetractEvent (FACE: NORTH...DOWN)
 *   flow x y z FACE [world]           BlockFromToEvent: liquid flows from x y z to the block at FACE
 *   dispense x y z [world]            BlockDispenseEvent: a dispenser drops its first item (else an arrow)
 *   fire x y z [CAUSE] [world]        BlockIgniteEvent (FLINT_AND_STEEL, SPREAD, LAVA...): fire at x y z
 *   burn x y z [world]                BlockBurnEvent: the block burns away
 *   spawn TYPE x y z [world]          EntitySpawnEvent; prints "[#ID] spawned TYPE at world x y z"
 *   vehicle MINECART|BOAT x y z [world]   VehicleCreateEvent
 *   change #ID x y z MATERIAL [DATA] [world]   EntityChangeBlockEvent: the entity turns the block into MATERIAL
 *   tick [N]                          advance N (1) server ticks
 *   sleep MS                          wait MS milliseconds (combat tags and bans count real time)
 *   stop                              disable the plug-ins, then save and kick the players
 *
 * Player verbs (NAME VERB ...):
 *   /COMMAND ARGS                     PlayerCommandPreprocessEvent, then the command ("Unknown command.")
 *   chat TEXT                         AsyncPlayerChatEvent, then the line to each recipient
 *   quit                              PlayerQuitEvent; his inventory is saved
 *   move x y z [world]                PlayerMoveEvent (cancelled: he stays)
 *   pearl x y z                       PlayerTeleportEvent with cause ENDER_PEARL
 *   give MATERIAL [AMOUNT] [DATA] [NAME...]   NAME may use & colour codes
 *   hold SLOT                         hold hot-bar slot 0-8
 *   wear MATERIAL                     put on a helmet, chestplate, leggings or boots
 *   enchant ENCHANTMENT [LEVEL]       enchant the held item (SILK_TOUCH, LURE)
 *   left [x y z] | right [x y z]      PlayerInteractEvent, in the air without x y z; right on a
 *                                     container opens it, right holding a minecart or boat places it
 *   physical x y z                    PlayerInteractEvent PHYSICAL (pressure plate)
 *   break x y z                       BlockBreakEvent
 *   place x y z [MATERIAL [DATA]]     BlockPlaceEvent; without MATERIAL one held block is used
 *   sign x y z L1|L2|L3|L4            places a sign if none is there, then SignChangeEvent
 *   bucket empty|fill x y z [FACE]    PlayerBucketEmptyEvent (liquid at the FACE (UP) side of x y z) / PlayerBucketFillEvent
 *   hang ITEM_FRAME|PAINTING x y z [FACE]   HangingPlaceEvent, hung on the FACE (NORTH) side of x y z
 *   drop                              PlayerDropItemEvent for the held stack
 *   click SLOT                        InventoryClickEvent in the open inventory (else his 5-slot
 *                                     crafting grid): its slots first, then his 36; swaps slot and cursor
 *   close                             InventoryCloseEvent
 *   attack NAME|#ID [DAMAGE]          EntityDamageByEntityEvent (damage by the held sword, else 1);
 *                                     a vehicle: VehicleDestroyEvent; a hanging: HangingBreakByEntityEvent
 *   shoot NAME|#ID [DAMAGE]           his arrow hits: EntityDamageByEntityEvent, damager the arrow (6)
 *   respawn                           PlayerRespawnEvent after a death
 *   hunger LEVEL                      FoodLevelChangeEvent
 *   inv                               prints "[name] inventory: SLOT=ITEM ..., armour: [...]" (no event)
 */
public class Console {
    private final CraftServer server;

    public Console(CraftServer server) {
        this.server = server;
    }

    /** Runs one line; false once the server has stopped. A bad line prints "! line: problem". */
    public boolean execute(String line) {
        String text = line.trim();
        if (!server.isStopped() && !text.isEmpty() && !text.startsWith("#")) {
            String[] w = text.split("\\s+");
            try {
                if (!worldVerb(w, text)) {
                    CraftPlayer player = server.getPlayerExact(w[0]);
                    if (player == null || w.length < 2) {
                        throw new IllegalArgumentException("no such verb or online player");
                    }
                    playerVerb(player, Arrays.copyOfRange(w, 1, w.length), text.substring(w[0].length()).trim());
                }
            } catch (RuntimeException e) {
                server.output("! " + text + ": " + e);
            }
            server.getScheduler().awaitOneOffAsync(5000);
        }
        if (server.isStopRequested()) {
            server.shutdown();
        }
        return !server.isStopped();
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private boolean worldVerb(String[] w, String text) {
        String verb = w[0].toLowerCase();
        if (verb.equals("join")) {
            server.join(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 47, w.length > 3 ? w[3] : "en_US");
        } else if (verb.equals("op") || verb.equals("deop")) {
            server.setOp(server.getOfflinePlayer(w[1]).getUniqueId(), verb.equals("op"));
        } else if (verb.equals("perm")) {
            server.setPermission(server.getOfflinePlayer(w[1]).getUniqueId(), w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
        } else if (verb.equals("console")) {
            if (!server.dispatchCommand(server.getConsoleSender(), text.substring(w[0].length()).trim())) {
                server.getConsoleSender().sendMessage("Unknown command.");
            }
        } else if (verb.equals("tick")) {
            server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
        } else if (verb.equals("sleep")) {
            try {
                Thread.sleep(Long.parseLong(w[1]));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else if (verb.equals("stop")) {
            server.shutdown();
        } else {
            CraftWorld world = w.length > 1 ? server.getWorld(w[w.length - 1]) : null;
            if (world != null) {
                w = Arrays.copyOf(w, w.length - 1);
            } else {
                world = server.getWorld("world");
            }
            return blockVerb(world, verb, w);
        }
        return true;
    }

    private boolean blockVerb(CraftWorld world, String verb, String[] w) {
        if (verb.equals("spawn")) {
            world.spawnEntity(location(world, w, 2), EntityType.valueOf(w[1].toUpperCase()));
            return true;
        } else if (verb.equals("vehicle")) {
            spawnVehicle(EntityType.valueOf(w[1].toUpperCase()), location(world, w, 2));
            return true;
        } else if (verb.equals("change")) {
            CraftEntity entity = entity(w[1]);
            Material to = Material.valueOf(w[5].toUpperCase());
            byte data = w.length > 6 ? Byte.parseByte(w[6]) : 0;
            Block block = block(world, w, 2);
            if (!call(new EntityChangeBlockEvent(entity, block, to, data)).isCancelled()) {
                block.setTypeIdAndData(to.getId(), data, true);
            }
            return true;
        }
        if (w.length < 4 || !verb.matches("setblock|explode|piston|flow|dispense|fire|burn")) {
            return false;
        }
        Block block = block(world, w, 1);
        if (verb.equals("setblock")) {
            block.setTypeIdAndData(Material.valueOf(w[4].toUpperCase()).getId(), w.length > 5 ? Byte.parseByte(w[5]) : 0, true);
        } else if (verb.equals("explode")) {
            explode(block, w.length > 4 ? Integer.parseInt(w[4]) : 3);
        } else if (verb.equals("piston")) {
            piston(block, BlockFace.valueOf(w[4].toUpperCase()), w.length > 5 && w[5].equalsIgnoreCase("retract"));
        } else if (verb.equals("flow")) {
            Block to = block.getRelative(BlockFace.valueOf(w[4].toUpperCase()));
            if (!call(new BlockFromToEvent(block, to)).isCancelled()) {
                to.setTypeIdAndData(block.isLiquid() ? block.getTypeId() : Material.WATER.getId(), (byte) 1, true);
            }
        } else if (verb.equals("dispense")) {
            dispense(block);
        } else if (verb.equals("fire")) {
            IgniteCause cause = w.length > 4 ? IgniteCause.valueOf(w[4].toUpperCase()) : IgniteCause.FLINT_AND_STEEL;
            if (!call(new BlockIgniteEvent(block, cause, (Block) null)).isCancelled()) {
                block.setType(Material.FIRE);
            }
        } else if (!call(new BlockBurnEvent(block)).isCancelled()) {
            block.setType(Material.AIR);
        }
        return true;
    }

    private void playerVerb(CraftPlayer p, String[] w, String rest) {
        String verb = w[0].toLowerCase();
        CraftWorld world = (CraftWorld) p.getWorld();
        if (rest.startsWith("/")) {
            p.chat(rest);
        } else if (verb.equals("chat")) {
            p.chat(rest.substring(4).trim());
        } else if (verb.equals("quit")) {
            server.quit(p);
        } else if (verb.equals("move")) {
            CraftWorld target = w.length > 4 ? server.getWorld(w[4]) : world;
            if (target == null) {
                throw new IllegalArgumentException("no such world " + w[4]);
            }
            Location to = location(target, w, 1);
            to.setYaw(p.getLocation().getYaw());
            p.move(to);
        } else if (verb.equals("pearl")) {
            p.teleport(location(world, w, 1), TeleportCause.ENDER_PEARL);
        } else if (verb.equals("give")) {
            ItemStack item = new ItemStack(material(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1,
                    w.length > 3 ? Short.parseShort(w[3]) : 0);
            if (w.length > 4) {
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', rest.split("\\s+", 5)[4]));
                item.setItemMeta(meta);
            }
            p.getInventory().addItem(item);
        } else if (verb.equals("hold")) {
            p.getInventory().setHeldItemSlot(Integer.parseInt(w[1]));
        } else if (verb.equals("wear")) {
            wear(p, new ItemStack(material(w[1])));
        } else if (verb.equals("enchant")) {
            p.getItemInHand().addEnchantment(Enchantment.getByName(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
        } else if (verb.equals("left") || verb.equals("right")) {
            boolean left = verb.equals("left");
            Block block = w.length > 3 ? block(world, w, 1) : null;
            interact(p, block == null ? left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR
                    : left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block);
        } else if (verb.equals("physical")) {
            interact(p, Action.PHYSICAL, block(world, w, 1));
        } else if (verb.equals("break")) {
            Block block = block(world, w, 1);
            if (!call(new BlockBreakEvent(block, p)).isCancelled()) {
                block.setType(Material.AIR);
            }
        } else if (verb.equals("place")) {
            ItemStack hand = p.getItemInHand();
            Material type = w.length > 4 ? material(w[4]) : hand.getType();
            if (place(p, block(world, w, 1), type, w.length > 5 ? Byte.parseByte(w[5]) : (byte) hand.getDurability()) && w.length <= 4) {
                hand.setAmount(hand.getAmount() - 1);
                if (hand.getAmount() <= 0) {
                    p.setItemInHand(null);
                }
            }
        } else if (verb.equals("sign")) {
            Block block = block(world, w, 1);
            String[] lines = Arrays.copyOf(rest.split("\\s+", 5).length > 4 ? rest.split("\\s+", 5)[4].split("\\|", -1)
                    : new String[0], 4);
            for (int i = 0; i < 4; i++) {
                lines[i] = lines[i] == null ? "" : lines[i];
            }
            if (block.getType() == Material.SIGN_POST || block.getType() == Material.WALL_SIGN
                    || place(p, block, Material.SIGN_POST, (byte) 0)) {
                SignChangeEvent event = call(new SignChangeEvent(block, p, lines));
                if (!event.isCancelled()) {
                    System.arraycopy(event.getLines(), 0, world.getSignLines(block.getX(), block.getY(), block.getZ()), 0, 4);
                }
            }
        } else if (verb.equals("bucket")) {
            bucket(p, w[1].equalsIgnoreCase("fill"), block(world, w, 2), w.length > 5 ? BlockFace.valueOf(w[5].toUpperCase()) : BlockFace.UP);
        } else if (verb.equals("hang")) {
            Block block = block(world, w, 2);
            BlockFace face = w.length > 5 ? BlockFace.valueOf(w[5].toUpperCase()) : BlockFace.NORTH;
            Location at = block.getRelative(face).getLocation();
            CraftHanging hanging = new CraftHanging(server, EntityType.valueOf(w[1].toUpperCase()), at);
            if (!call(new HangingPlaceEvent(hanging, p, block, face)).isCancelled()) {
                world.addEntity(hanging);
            }
        } else if (verb.equals("drop")) {
            ItemStack hand = p.getItemInHand();
            if (hand.getType() == Material.AIR) {
                throw new IllegalArgumentException("nothing held");
            }
            p.setItemInHand(null);
            CraftItem item = new CraftItem(server, p.getLocation(), hand);
            if (call(new PlayerDropItemEvent(p, item)).isCancelled()) {
                p.setItemInHand(hand);
            } else if (!item.isDead()) {
                world.addEntity(item);
            }
        } else if (verb.equals("click")) {
            click(p, Integer.parseInt(w[1]));
        } else if (verb.equals("close")) {
            p.closeInventory();
        } else if (verb.equals("attack")) {
            attack(p, entity(w[1]), w.length > 2 ? Double.parseDouble(w[2]) : weaponDamage(p.getItemInHand()));
        } else if (verb.equals("shoot")) {
            CraftArrow arrow = (CraftArrow) CraftEntities.create(server, EntityType.ARROW, p.getLocation());
            arrow.setShooter(p);
            CraftLivingEntity target = (CraftLivingEntity) entity(w[1]);
            target.hurt(new EntityDamageByEntityEvent(arrow, target, DamageCause.PROJECTILE,
                    w.length > 2 ? Double.parseDouble(w[2]) : 6));
        } else if (verb.equals("respawn")) {
            p.respawn();
        } else if (verb.equals("hunger")) {
            FoodLevelChangeEvent event = call(new FoodLevelChangeEvent(p, Integer.parseInt(w[1])));
            if (!event.isCancelled()) {
                p.setFoodLevel(event.getFoodLevel());
            }
        } else if (verb.equals("inv")) {
            StringBuilder text = new StringBuilder("[" + p.getName() + "] inventory:");
            ItemStack[] items = p.getInventory().getContents();
            for (int i = 0; i < items.length; i++) {
                text.append(items[i] == null ? "" : " " + i + "=" + items[i]);
            }
            text.append(", armour: ").append(Arrays.toString(p.getInventory().getArmorContents()));
            server.output(text.toString().replace(ChatColor.COLOR_CHAR, '&'));
        } else {
            throw new IllegalArgumentException("no such verb");
        }
    }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase());
    }

    private static Location location(org.bukkit.World world, String[] w, int i) {
        return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
    }

    private static Block block(org.bukkit.World world, String[] w, int i) {
        return world.getBlockAt(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    /** NAME of an online player or #ID of an entity. */
    private CraftEntity entity(String ref) {
        CraftEntity entity = ref.startsWith("#") ? server.getEntity(Integer.parseInt(ref.substring(1))) : server.getPlayerExact(ref);
        if (entity == null) {
            throw new IllegalArgumentException("no such entity " + ref);
        }
        return entity;
    }

    private static double weaponDamage(ItemStack item) {
        String name = item.getType().name();
        return name.equals("DIAMOND_SWORD") ? 8 : name.equals("IRON_SWORD") ? 7 : name.equals("STONE_SWORD") ? 6
                : name.endsWith("_SWORD") ? 5 : 1;
    }

    private static void wear(CraftPlayer p, ItemStack item) {
        String name = item.getType().name();
        if (name.endsWith("_HELMET")) {
            p.getInventory().setHelmet(item);
        } else if (name.endsWith("_CHESTPLATE")) {
            p.getInventory().setChestplate(item);
        } else if (name.endsWith("_LEGGINGS")) {
            p.getInventory().setLeggings(item);
        } else if (name.endsWith("_BOOTS")) {
            p.getInventory().setBoots(item);
        } else {
            throw new IllegalArgumentException(name + " is no armour");
        }
    }

    /** The inventory of a container block, or null for other blocks. */
    private static Inventory container(Block block) {
        CraftWorld world = (CraftWorld) block.getWorld();
        switch (block.getType()) {
            case CHEST: case TRAPPED_CHEST: return world.getContainer(block.getX(), block.getY(), block.getZ(), 27, "container.chest");
            case DISPENSER: case DROPPER: return world.getContainer(block.getX(), block.getY(), block.getZ(), 9, "container.dispenser");
            case FURNACE: case BURNING_FURNACE: return world.getContainer(block.getX(), block.getY(), block.getZ(), 3, "container.furnace");
            case HOPPER: return world.getContainer(block.getX(), block.getY(), block.getZ(), 5, "container.hopper");
            default: return null;
        }
    }

    private void interact(CraftPlayer p, Action action, Block block) {
        ItemStack hand = p.getItemInHand();
        PlayerInteractEvent event = call(new PlayerInteractEvent(p, action, hand.getType() == Material.AIR ? null : hand, block, block == null ? null : BlockFace.UP));
        if (event.isCancelled() || action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        Inventory inventory = container(block);
        ItemStack item = event.getItem();
        if (inventory != null) {
            p.openInventory(inventory);
        } else if (item != null && (item.getType() == Material.BOAT || item.getType().name().endsWith("MINECART"))) {
            spawnVehicle(item.getType() == Material.BOAT ? EntityType.BOAT : EntityType.MINECART,
                    block.getRelative(BlockFace.UP).getLocation().add(0.5, 0, 0.5));
        }
    }

    private void spawnVehicle(EntityType type, Location location) {
        CraftEntity vehicle = ((CraftWorld) location.getWorld()).addEntity(CraftEntities.create(server, type, location));
        if (!vehicle.isDead()) {
            call(new VehicleCreateEvent((Vehicle) vehicle));
        }
    }

    /**
     * The block is set first, then BlockPlaceEvent fires; a cancelled place puts the old block back
     * and tells the player, else everyone near sees the new block.
     */
    private boolean place(CraftPlayer p, Block block, Material type, byte data) {
        if (!type.isBlock() || type == Material.AIR) {
            throw new IllegalArgumentException(type + " is not a block");
        }
        CraftWorld world = (CraftWorld) block.getWorld();
        BlockState replaced = block.getState();
        world.setBlock(block.getX(), block.getY(), block.getZ(), type.getId(), data, false);
        if (call(new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN), p.getItemInHand(), p, true)).isCancelled()) {
            byte old = replaced.getData().getData();
            world.setBlock(block.getX(), block.getY(), block.getZ(), replaced.getType().getId(), old, false);
            p.sendBlockChange(block.getLocation(), replaced.getType(), old);
            return false;
        }
        world.setBlock(block.getX(), block.getY(), block.getZ(), type.getId(), data, true);
        return true;
    }

    private void bucket(CraftPlayer p, boolean fill, Block clicked, BlockFace face) {
        ItemStack hand = p.getItemInHand();
        if (fill) {
            Material filled = clicked.getType() == Material.LAVA || clicked.getType() == Material.STATIONARY_LAVA ? Material.LAVA_BUCKET : Material.WATER_BUCKET;
            if (!call(new PlayerBucketFillEvent(p, clicked, face, Material.BUCKET, hand)).isCancelled()) {
                clicked.setType(Material.AIR);
                if (hand.getType() == Material.BUCKET) {
                    hand.setType(filled);
                }
            }
        } else {
            Material bucket = hand.getType() == Material.LAVA_BUCKET ? Material.LAVA_BUCKET : Material.WATER_BUCKET;
            if (!call(new PlayerBucketEmptyEvent(p, clicked, face, bucket, hand)).isCancelled()) {
                clicked.getRelative(face).setType(bucket == Material.LAVA_BUCKET ? Material.STATIONARY_LAVA : Material.STATIONARY_WATER);
                if (hand.getType() == bucket) {
                    hand.setType(Material.BUCKET);
                }
            }
        }
    }

    private void click(CraftPlayer p, int slot) {
        Inventory top = p.getTopInventory();
        Inventory target = slot < top.getSize() ? top : p.getInventory();
        int index = slot < top.getSize() ? slot : slot - top.getSize();
        ItemStack current = target.getItem(index);
        if (!call(new InventoryClickEvent(top, current, p.getCursor())).isCancelled()) {
            target.setItem(index, p.getCursor());
            p.setCursor(current);
        }
    }

    private void attack(CraftPlayer p, CraftEntity target, double damage) {
        if (target instanceof CraftLivingEntity) {
            ((CraftLivingEntity) target).hurt(new EntityDamageByEntityEvent(p, target, DamageCause.ENTITY_ATTACK, damage));
        } else if (target instanceof Vehicle) {
            if (!call(new VehicleDestroyEvent((Vehicle) target, p)).isCancelled()) {
                target.remove();
            }
        } else if (target instanceof Hanging) {
            if (!call(new EntityDamageByEntityEvent(p, target, DamageCause.ENTITY_ATTACK, damage)).isCancelled()
                    && !call(new HangingBreakByEntityEvent((Hanging) target, p)).isCancelled()) {
                target.remove();
            }
        } else {
            throw new IllegalArgumentException(target + " can not be attacked");
        }
    }

    private void explode(Block center, int radius) {
        CraftEntity tnt = CraftEntities.create(server, EntityType.PRIMED_TNT, center.getLocation());
        if (call(new ExplosionPrimeEvent(tnt, radius, false)).isCancelled()) {
            tnt.print("explosion cancelled");
            return;
        }
        java.util.List<Block> blocks = new java.util.ArrayList<Block>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = center.getRelative(x, y, z);
                    if (x * x + y * y + z * z <= radius * radius && !block.isEmpty() && block.getType() != Material.BEDROCK) {
                        blocks.add(block);
                    }
                }
            }
        }
        EntityExplodeEvent event = call(new EntityExplodeEvent(tnt, center.getLocation(), blocks, 0.3f));
        if (event.isCancelled()) {
            tnt.print("explosion cancelled");
            return;
        }
        tnt.print("explosion at " + CraftServer.format(center.getLocation()) + ", " + event.blockList().size() + " blocks");
        for (Block block : event.blockList()) {
            block.setType(Material.AIR);
        }
    }

    private void piston(Block piston, BlockFace face, boolean retract) {
        if (retract) {
            if (!call(new BlockPistonRetractEvent(piston, face)).isCancelled()) {
                Block head = piston.getRelative(face);
                Block pulled = piston.getRelative(face, 2);
                if (piston.getType() == Material.PISTON_STICKY_BASE && !pulled.isEmpty()) {
                    head.setTypeIdAndData(pulled.getTypeId(), pulled.getData(), true);
                    pulled.setType(Material.AIR);
                } else if (head.getType() == Material.PISTON_EXTENSION) {
                    head.setType(Material.AIR);
                }
            }
            return;
        }
        int length = 0;
        while (length < 12 && !piston.getRelative(face, length + 1).isEmpty() && !piston.getRelative(face, length + 1).isLiquid()) {
            length++;
        }
        if (!call(new BlockPistonExtendEvent(piston, length, face)).isCancelled()) {
            for (int i = length; i >= 1; i--) {
                Block from = piston.getRelative(face, i);
                piston.getRelative(face, i + 1).setTypeIdAndData(from.getTypeId(), from.getData(), true);
            }
            piston.getRelative(face).setType(Material.PISTON_EXTENSION);
        }
    }

    private void dispense(Block block) {
        Inventory inventory = container(block);
        if (!(block.getState().getData() instanceof Dispenser) || inventory == null) {
            throw new IllegalArgumentException(block + " is no dispenser");
        }
        int slot = 0;
        while (slot < inventory.getSize() && inventory.getItem(slot) == null) {
            slot++;
        }
        ItemStack item = slot < inventory.getSize() ? inventory.getItem(slot).clone() : new ItemStack(Material.ARROW);
        item.setAmount(1);
        if (!call(new BlockDispenseEvent(block, item)).isCancelled()) {
            if (slot < inventory.getSize()) {
                ItemStack left = inventory.getItem(slot);
                left.setAmount(left.getAmount() - 1);
                inventory.setItem(slot, left);
            }
            BlockFace facing = ((Dispenser) block.getState().getData()).getFacing();
            block.getWorld().dropItemNaturally(block.getRelative(facing).getLocation().add(0.5, 0.5, 0.5), item);
        }
    }
}

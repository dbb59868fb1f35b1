/*
 * Runs a sign-based shop. Players with the popura.economy permission turn a first line of "[Sell]"
 * or "[Buy]" into a coloured marker, and clicking a sign that carries a marker trades items for
 * money kept on the player's FactionPlayer record. Selling removes the matching amount from the
 * held stack and adds the sign price; buying charges the price and gives the item built by parse,
 * dropping any overflow. Lines two to four hold the amount, item name and price, and are re-read
 * on every click. After each change in money, the player's faction, when present, is queued for
 * saving.
 */
package net.obsaren.popura.listener;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.utils.ItemStackUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.event.ShopParseEvent;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ShopListener implements Listener {

    @EventHandler
    public void onSignChange(SignChangeEvent event) {

        // Without the permission the marker becomes "NoPermission", so the sign never matches
        // either identifier and stays inert.
        if (event.getLine(0).equals("[Sell]")) {
            if (event.getPlayer().hasPermission("popura.economy")) {
                event.setLine(0, SELL_IDENTIFIER);
            } else {
                event.setLine(0, "NoPermission");
            }
        }
        if (event.getLine(0).equals("[Buy]")) {
            if (event.getPlayer().hasPermission("popura.economy")) {
                event.setLine(0, BUY_IDENTIFIER);
            } else {
                event.setLine(0, "NoPermission");
            }
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Left and right clicks on a block both trade; clicks in the air are ignored.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_BLOCK) {
            Block block = event.getClickedBlock();
            if (block != null) {
                BlockState state = block.getState();
                if (state instanceof Sign) {
                    Sign sign = (Sign) state;
                    if (sign.getLine(0).equals(SELL_IDENTIFIER)) {
                        FactionPlayer player = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(event.getPlayer());
                        // A player the data manager does not know is told they are in no faction,
                        // and nothing is traded.
                        if (player == null) {
                            SyuuCommon.getInstance().getTranslation().sendLocalizedText(event.getPlayer(), "FACTION_NOT_IN");
                            return;
                        }
                        // Lines are parsed on every click, after the faction check. A sign whose
                        // lines are not numbers and a material name does not trade.
                        int amount;
                        Material type;
                        int dollar;
                        try {
                            amount = Integer.valueOf(sign.getLine(1));
                            // Case is raised and spaces become underscores, so "iron ingot"
                            // becomes IRON_INGOT. Material.valueOf throws IllegalArgumentException
                            // for unknown names, and Integer.valueOf throws NumberFormatException,
                            // a subclass of it, so one catch covers all three lines.
                            type = Material.valueOf(sign.getLine(2).toUpperCase().replace(" ", "_"));
                            // A dollar sign is stripped before parsing, so "$40" gives 40.
                            dollar = Integer.valueOf(sign.getLine(3).replace("$", ""));
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        ItemStack hand = event.getItem();
                        // Example: a sign for 16 IRON_INGOT at $40 with 20 in hand leaves 4 and
                        // pays 40. Exactly 16 clears the hand, and 15 gets the SHOP_TOO_LOW
                        // message.
                        if (hand != null && hand.getType() == type) {
                            if (hand.getAmount() >= amount) {
                                if (hand.getAmount() > amount) {
                                    hand.setAmount(hand.getAmount() - amount);
                                } else {
                                    event.getPlayer().setItemInHand(null);
                                }
                                SyuuCommon.getInstance().getTranslation()
                                        .sendLocalizedText(event.getPlayer(), "SHOP_SOLD", amount + "x " + type, dollar);
                                // Money is credited after the items are taken and the message is
                                // sent. The faction save is queued only when the player has a
                                // faction.
                                player.setMoney(player.getMoney() + dollar);
                                if (player.getFaction() != null) {
                                    PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(player.getFaction());
                                }
                            } else {
                                SyuuCommon.getInstance().getTranslation()
                                        .sendLocalizedText(event.getPlayer(), "SHOP_TOO_LOW", amount + "x " + type);
                            }
                        } else {
                            SyuuCommon.getInstance().getTranslation()
                                    .sendLocalizedText(event.getPlayer(), "SHOP_MUST_HOLD", type);
                        }
                    } else if (sign.getLine(0).equals(BUY_IDENTIFIER)) {
                        // One free slot is required. If the stack needs more space than that, what
                        // addItem can not place is dropped at the player's feet.
                        if (event.getPlayer().getInventory().firstEmpty() == -1) {
                            SyuuCommon.getInstance().getTranslation().sendLocalizedText(event.getPlayer(), "SHOP_NO_SPACE");
                            return;
                        }
                        FactionPlayer player = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(event.getPlayer());
                        if (player == null) {
                            SyuuCommon.getInstance().getTranslation().sendLocalizedText(event.getPlayer(), "FACTION_NOT_IN");
                            return;
                        }
                        int amount;
                        ItemStack item;
                        int dollar;
                        try {
                            amount = Integer.valueOf(sign.getLine(1));
                            // Unlike selling, buying goes through parse, which also accepts aliases
                            // and names supplied by other plugins.
                            item = parse(sign.getLine(2).toUpperCase().replace(" ", "_"), amount);
                            dollar = Integer.valueOf(sign.getLine(3).replace("$", ""));
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        // The price must be covered in full. With 40 money and a $40 sign the
                        // purchase goes through and leaves 0; with 39 it is refused.
                        if (player.getMoney() >= dollar) {
                            player.setMoney(player.getMoney() - dollar);
                            if (player.getFaction() != null) {
                                PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(player.getFaction());
                            }
                            // addItem returns the stacks it could not place, keyed by argument
                            // index, and each of them is dropped at the player's location.
                            for (ItemStack left : event.getPlayer().getInventory().addItem(item).values()) {
                                event.getPlayer().getWorld().dropItemNaturally(event.getPlayer().getLocation(), left);
                            }
                            // The message shows the item name as written on the sign, not the
                            // resolved material.
                            SyuuCommon.getInstance().getTranslation()
                                    .sendLocalizedText(event.getPlayer(), "SHOP_BUY", amount + "x " + sign.getLine(2), dollar);
                            ItemStackUtils.updateInventory(event.getPlayer());
                        } else {
                            SyuuCommon.getInstance().getTranslation().sendLocalizedText(event.getPlayer(), "SHOP_NOT_ENOUGH");
                        }
                    }
                }
            }
        }
    }

    private static final String SELL_IDENTIFIER = ChatColor.DARK_AQUA + "- Sell -";
    private static final String BUY_IDENTIFIER = ChatColor.DARK_AQUA + "- Buy -";

    /**
     * Resolves a sign's item name to a stack of the given amount. It tries, in order, the
     * END_PORTAL alias, Bukkit's material lookup, the COW_EGG alias with damage value 92, and
     * finally a ShopParseEvent. It throws IllegalArgumentException when nothing matches, which
     * onPlayerInteract catches so that it ignores the sign.
     */
    public ItemStack parse(String input, int amount) {
        if (input.equalsIgnoreCase("END_PORTAL")) {
            return new ItemStack(Material.ENDER_PORTAL_FRAME, amount);
        }
        // matchMaterial returns null when no material matches, which lets the lookup fall through
        // to the later cases.
        Material material = Material.matchMaterial(input);
        if (material != null) {
            return new ItemStack(material, amount);
        }
        if (input.equalsIgnoreCase("COW_EGG")) {
            return new ItemStack(Material.MONSTER_EGG, amount, (short) 92);
        }
        // Let other listeners supply the item for names not known here
        ShopParseEvent event = new ShopParseEvent(input);
        Bukkit.getPluginManager().callEvent(event);
        // The amount on the sign overrides whatever amount a listener chose. A name no listener
        // knows is refused like an unknown material.
        if (event.getItemStack() == null) {
            throw new IllegalArgumentException("Unknown item " + input);
        }
        event.getItemStack().setAmount(amount);
        return event.getItemStack();
    }
}

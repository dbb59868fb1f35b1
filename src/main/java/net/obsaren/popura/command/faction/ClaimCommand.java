/*
 * Gives a faction officer a soul-bound wooden hoe whose title is TAG, refused during eotw and
 * limited by a per-player cooldown. TAG and INSTANCE are public statics, and the private
 * constructor means INSTANCE is the only object of this class.
 */
package net.obsaren.popura.command.faction;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.common.utils.ItemStackUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;
import net.obsaren.popura.util.SoulBoundUtils;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class ClaimCommand extends Command {

    /**
     * ChatColor.GREEN comes first, so the full title string begins with the colour code, followed
     * by the visible text.
     */
    public static String TAG = ChatColor.GREEN + "Claiming Wand";
    public static ClaimCommand INSTANCE = new ClaimCommand();

    /**
     * Maps a player UUID to the epoch-millisecond time their cooldown ends.
     */
    private Map<UUID, Long> reclaimCooldown = Maps.newHashMap();

    private ClaimCommand() {
        super("claim");
        this.addCondition(new MustBeInFactionAndOfficer());

    }

    @Override
    public void proccess(Player player, String[] args) {
        if (PopuraPlugin.getInstance().getPopura().isEotw()) {
            player.sendMessage("Not at eotw");
            return;
        }

        if (this.reclaimCooldown.containsKey(player.getUniqueId())) {
            long until = this.reclaimCooldown.get(player.getUniqueId());
            if (System.currentTimeMillis() < until) {
                SyuuCommon.getInstance().getTranslation()
                        .sendLocalizedText(player, "COMMAND_GENERIC_COOLDOWN",
                                DurationFormatUtils.formatDurationWords((until - System.currentTimeMillis()), true, true));
                return;
            } else {
                this.reclaimCooldown.remove(player.getUniqueId());
            }
        }

        // The map entry allows another wand after 10000 ms of wall-clock time. The delayed task
        // below also removes it after 3 * 60 = 180 ticks, which is 9 seconds at 20 ticks per
        // second, so whichever comes first ends the wait.
        this.reclaimCooldown.put(player.getUniqueId(), System.currentTimeMillis() + 10000L);
        new BukkitRunnable() {

            @Override
            public void run() {
                reclaimCooldown.remove(player.getUniqueId());
            }

        }.runTaskLater(PopuraPlugin.getInstance(), 3 * 60L);
        // ItemStackUtils sets the title on a fresh single wooden hoe, SoulBoundUtils then marks
        // that stack, and the result is added to the player's inventory.
        player.getInventory().addItem(SoulBoundUtils.setSoulBounded(ItemStackUtils.setItemTitle(new ItemStack(Material.WOOD_HOE), TAG)));
        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CLAIM_ROD_GIVEN");
    }

}

/*
 * Lets a faction officer claim the chunk they stand in, outside eotw, by calling the claim
 * listener's click method twice. The first call is a left click on one corner block and the second
 * a right click on the opposite corner. A per-player map of expiry times, together with a delayed
 * task that clears each entry, limits how often the command can run.
 */
package net.obsaren.popura.command.faction;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFactionAndOfficer;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.bukkit.Chunk;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.scheduler.BukkitRunnable;

public class ClaimChunkCommand extends Command {

    public static ClaimChunkCommand INSTANCE = new ClaimChunkCommand();

    /**
     * Maps a player UUID to the epoch-millisecond time their cooldown ends. An entry is removed
     * either lazily on the player's next use or by the delayed task, whichever comes first.
     */
    private Map<UUID, Long> reclaimCooldown = Maps.newHashMap();

    public ClaimChunkCommand() {
        super("claimchunk");
        this.addCondition(new MustBeInFactionAndOfficer());
    }

    @Override
    public void proccess(Player player, String[] args) {
        if (PopuraPlugin.getInstance().getPopura().isEotw()) {
            player.sendMessage("Not at eotw");
            return;
        }

        // An entry that has expired but not yet been cleared by the task is dropped here, and the
        // command carries on.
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

        // The cooldown is 10 seconds of wall-clock time, and the task below clears it after 10 * 20
        // = 200 ticks, 10 seconds at 20 ticks per second.
        this.reclaimCooldown.put(player.getUniqueId(), System.currentTimeMillis() + 10000L);
        new BukkitRunnable() {

            @Override
            public void run() {
                reclaimCooldown.remove(player.getUniqueId());
            }

        }.runTaskLater(PopuraPlugin.getInstance(), 10 * 20L);

        // The cooldown is charged before the chunk is processed, so a claim the listener rejects
        // still costs the wait.
        Chunk chunk = player.getLocation().getChunk();
        // chunk.getBlock takes coordinates relative to the chunk, 0 to 15. So (0,0,0) and
        // (15,0,15) are opposite corners of the whole 16x16 column at y 0.
        Block minpoint = chunk.getBlock(0, 0, 0);
        Block maxpoint = chunk.getBlock(15, 0, 15);
        // The corners go in this order: LEFT_CLICK_BLOCK with the minimum corner first, then
        // RIGHT_CLICK_BLOCK with the maximum corner.
        PopuraPlugin.getInstance().getPopura().getClaimListener().click(player, Action.LEFT_CLICK_BLOCK, minpoint);
        PopuraPlugin.getInstance().getPopura().getClaimListener().click(player, Action.RIGHT_CLICK_BLOCK, maxpoint);
    }
}

// Replaces SyuuCommon's Condition, written from its callers.
package net.obsaren.common.command.condition;

import org.bukkit.entity.Player;

/** A check a command runs before going on; a failing check sends its own message. */
public interface Condition {

    boolean canProcess(Player player, String[] args);
}

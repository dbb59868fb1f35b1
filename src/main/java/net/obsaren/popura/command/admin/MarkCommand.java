/*
 * Changes the type of the faction named by the first argument to the FactionType constant named by
 * the second. It then queues the faction for saving and confirms to the admin. A missing faction
 * or an unknown type name stops the command with a message before anything changes.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.common.utils.CommandUtils;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.faction.FactionDataManager;
import net.obsaren.popura.faction.FactionType;
import net.obsaren.popura.faction.bean.Faction;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

public class MarkCommand extends Command {

    public MarkCommand() {
        super("mark");

        CommandUtils.registerPermission("popura.admin.mark", PermissionDefault.OP);

        addCondition(new PermissionCondition("popura.admin.mark"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionDataManager factionDataManager = PopuraPlugin.getInstance().getPopura().getFactionDataManager();
        Faction faction = factionDataManager.getFaction(args[0]);

        if (faction != null) {
            FactionType type;

            try {
                // valueOf matches the constant name exactly, case included, so an argument must be
                // spelled as the enum spells it, e.g. NORMAL. Any other spelling throws and is
                // reported as an invalid type.
                type = FactionType.valueOf(args[1]);
            } catch (IllegalArgumentException e) {
                player.sendMessage("invalid type");
                return;
            }

            faction.setFactionType(type);

            // The faction is queued only after the type is set, so the save thread sees the new
            // type.
            PopuraPlugin.getInstance().getPopura().getFactionSaveThread().queue(faction);

            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_MARKED_SYSTEM", faction);
        } else {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTION_NOT_FOUND");
        }
    }

    public int minargs() {
        // The two arguments are the faction name and the type name.
        return 2;
    }
}

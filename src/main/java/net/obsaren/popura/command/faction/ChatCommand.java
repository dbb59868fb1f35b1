/*
 * Switches the calling faction member's chat mode, either by cycling to the next mode or by
 * picking one from the first letter of the argument. It then reports the result, passing the
 * FactionPlayer as the message data.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.PopuraPlugin;
import net.obsaren.popura.command.condition.MustBeInFaction;
import net.obsaren.popura.faction.ChatMode;
import net.obsaren.popura.faction.bean.FactionPlayer;

import org.bukkit.entity.Player;

public class ChatCommand extends Command {

    public ChatCommand() {
        super("chat");
        addAllias("c");
        this.addCondition(new MustBeInFaction());
    }

    @Override
    public void proccess(Player player, String[] args) {
        FactionPlayer factionPlayer = PopuraPlugin.getInstance().getPopura().getFactionDataManager().getPlayer(player);

        // With no argument, or with an unrecognised one (the final else below), the mode advances
        // through nextChatMode.
        if (args.length == 0) {
            factionPlayer.setChatMode(factionPlayer.getChatMode().nextChatMode());
        } else {
            // After lowercasing, only the first letter counts: "fac", "Ally" and "public" map to
            // FACTION, ALLY and GLOBAL, and "g" also gives GLOBAL.
            String type = args[0].toLowerCase();
            if (type.startsWith("f")) {
                factionPlayer.setChatMode(ChatMode.FACTION);
            } else if (type.startsWith("a")) {
                factionPlayer.setChatMode(ChatMode.ALLY);
            } else if (type.startsWith("g") || type.startsWith("p")) {
                factionPlayer.setChatMode(ChatMode.GLOBAL);
            } else {
                factionPlayer.setChatMode(factionPlayer.getChatMode().nextChatMode());
            }
        }
        SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "CHATMODE_CHANGED", factionPlayer);
    }
}

/*
 * Groups the faction administration commands under one parent named fadmin, which only players
 * holding popura.admin can reach. Each child also checks its own node, so passing this check is
 * required but not sufficient. proccess only hands the call to the base Command's handling.
 */
package net.obsaren.popura.command.admin;

import net.obsaren.common.command.Command;
import net.obsaren.common.command.condition.PermissionCondition;
import net.obsaren.popura.PopuraPlugin;

import org.bukkit.entity.Player;

public class FactionAdmin extends Command {

    public FactionAdmin() {
        super("fadmin");

        addSubCommand(new MarkCommand());
        addSubCommand(new ShowCommand());
        addSubCommand(new SetMoneyCommand());
        addSubCommand(new LeaveCommand());
        addSubCommand(new JoinCommand());
        addSubCommand(new SetRoleCommand());
        addSubCommand(new SetPriorityCommand());
        addSubCommand(new SetDTRCommand());
        addSubCommand(new SetForceInviteCommand());
        addSubCommand(new SetFreezeCommand());
        addSubCommand(new BuildCommand());
        addSubCommand(new DupeMoneyCommand());
        addSubCommand(new DisbandAllCommand());
        addSubCommand(new UnclaimAllCommand());
        addSubCommand(new EOTWModeCommand());
        addSubCommand(new ReloadCommand());
        // This is the only child built with the plugin instance, which it uses to register itself
        // as a listener and to schedule its tasks.
        addSubCommand(new OfflineInventoryCommand(PopuraPlugin.getInstance()));

        addCondition(new PermissionCondition("popura.admin"));
    }

    @Override
    public void proccess(Player player, String[] args) {
        super.proccess(player, args);
    }
}

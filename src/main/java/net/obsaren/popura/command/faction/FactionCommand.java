/*
 * Root faction command "f", with aliases owner, t and team, that registers every faction
 * subcommand with the shared Command base. Its own proccess only sends help text when there are no
 * arguments and an unknown-command message otherwise. A single instance is built through the
 * private constructor and held in INSTANCE.
 */
package net.obsaren.popura.command.faction;

import net.obsaren.common.SyuuCommon;
import net.obsaren.common.command.Command;
import net.obsaren.popura.command.faction.money.DepositCommand;
import net.obsaren.popura.command.faction.money.MoneyCommand;
import net.obsaren.popura.command.faction.money.WithdrawCommand;

import org.bukkit.entity.Player;

public class FactionCommand extends Command {

    /**
     * Created once when the class loads; the private constructor makes this the only instance.
     */
    public static FactionCommand INSTANCE = new FactionCommand();

    private FactionCommand() {
        super("f");
        this.addAllias("owner");
        this.addAllias("t");
        this.addAllias("team");
        // Most subcommands are registered as new objects, each with its own state such as cooldown
        // maps. HomeCommand and ClaimCommand are added through their static INSTANCE, so the
        // registered object is that shared instance.
        this.addSubCommand(new CreateCommand());
        this.addSubCommand(new DisbandCommand());
        this.addSubCommand(new LeaveCommand());
        this.addSubCommand(new ShowCommand());
        this.addSubCommand(new InviteCommand());
        this.addSubCommand(new JoinCommand());
        this.addSubCommand(new MapCommand());
        this.addSubCommand(new UnclaimCommand());
        this.addSubCommand(new LeaderCommand());
        this.addSubCommand(new PromoteCommand());
        this.addSubCommand(new DemoteCommand());
        this.addSubCommand(new UnclaimCommand());
        this.addSubCommand(new SetHomeCommand());
        this.addSubCommand(new TopCommand());
        this.addSubCommand(new ClaimChunkCommand());
        this.addSubCommand(new CoLeaderCommand());
        this.addSubCommand(HomeCommand.INSTANCE);
        this.addSubCommand(new KickCommand());
        this.addSubCommand(new RenameCommand());
        this.addSubCommand(new ListCommand());
        this.addSubCommand(new UnInviteCommand());
        this.addSubCommand(new ChatCommand());
        this.addSubCommand(ClaimCommand.INSTANCE);
        this.addSubCommand(new MoneyCommand());
        this.addSubCommand(new StuckCommand());
        this.addSubCommand(new ForceLeaveCommand());
        this.addSubCommand(new ForceInviteCommand());
        this.addSubCommand(new AllyCommand());
        this.addSubCommand(new UnAllyCommand());
        this.addSubCommand(new DepositCommand());
        this.addSubCommand(new WithdrawCommand());
        this.addSubCommand(new CoordsCommand());
    }

    @Override
    public void proccess(Player player, String[] args) {
        // No arguments gives the help text; any arguments that reach this method get the
        // unknown-command message.
        if (args.length == 0) {
            SyuuCommon.getInstance().getTranslation().sendLocalizedText(player, "FACTIONS_COMMAND_HELP");
        } else {
            SyuuCommon.getInstance().getTranslation()
                    .sendLocalizedText(player, "FACTION_COMMAND_UNKNOWN");
        }
    }

}

// Replaces SyuuCommon's Command, written from its callers.
package net.obsaren.common.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.obsaren.common.command.condition.Condition;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * A player command with aliases, subcommands and conditions. Dispatch: this command's conditions
 * in order (the first failure stops), then a subcommand named by the next word (name or alias,
 * any case) with that word dropped, else the argument count against minargs(), then proccess.
 */
public class Command {

    private final String name;
    private final List<String> aliases = new CopyOnWriteArrayList<String>();
    private final Map<String, Command> subCommands = new ConcurrentHashMap<String, Command>();
    private final List<Condition> conditions = new CopyOnWriteArrayList<Condition>();

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void addAllias(String alias) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    /** A second subcommand with the same name replaces the first. */
    public void addSubCommand(Command command) {
        subCommands.put(command.getName().toLowerCase(Locale.ROOT), command);
    }

    /** The words name nothing: their only caller passes none. */
    public void addCondition(Condition condition, String... unused) {
        conditions.add(condition);
    }

    /** Used by CommandRegistry.provideCondition: a condition of the same class is replaced. */
    void provideCondition(Condition condition) {
        for (Condition existing : conditions) {
            if (existing.getClass() == condition.getClass()) {
                conditions.remove(existing);
            }
        }
        conditions.add(condition);
    }

    /** The subcommand with this name or alias, any case; null when none. */
    public Command getSubCommand(String word) {
        Command command = subCommands.get(word.toLowerCase(Locale.ROOT));
        if (command != null) {
            return command;
        }
        for (Command sub : subCommands.values()) {
            for (String alias : sub.getAliases()) {
                if (alias.equalsIgnoreCase(word)) {
                    return sub;
                }
            }
        }
        return null;
    }

    public int minargs() {
        return 0;
    }

    /** Runs when no subcommand matched: lists the subcommands. */
    public void proccess(Player player, String[] args) {
        List<String> names = new ArrayList<String>(subCommands.keySet());
        java.util.Collections.sort(names);
        player.sendMessage(ChatColor.GOLD + "Subcommands of " + name + ": " + ChatColor.WHITE + String.join(", ", names));
    }

    /** Walks the tree for a player who typed "/path args...". */
    void dispatch(Player player, String path, String[] args) {
        for (Condition condition : conditions) {
            if (!condition.canProcess(player, args)) {
                return;
            }
        }
        if (args.length > 0) {
            Command sub = getSubCommand(args[0]);
            if (sub != null) {
                sub.dispatch(player, path + " " + sub.getName(), Arrays.copyOfRange(args, 1, args.length));
                return;
            }
        }
        if (args.length < minargs()) {
            player.sendMessage(ChatColor.RED + "Usage: /" + path + " needs " + minargs() + " argument"
                    + (minargs() == 1 ? "" : "s") + ".");
            return;
        }
        proccess(player, args);
    }
}

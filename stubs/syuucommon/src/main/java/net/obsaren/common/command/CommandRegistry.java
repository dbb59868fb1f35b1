// Replaces SyuuCommon's CommandRegistry, written from its callers.
package net.obsaren.common.command;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.obsaren.common.command.annotation.SimpleCommand;
import net.obsaren.common.command.condition.Condition;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;

/** Puts commands into the server's command map under their names and aliases. */
public class CommandRegistry {

    private static final CommandRegistry INSTANCE = new CommandRegistry();
    private static final String PREFIX = "syuucommon";

    /** Root commands by name and alias, lower-case, for provideCondition. */
    private final Map<String, Command> roots = new ConcurrentHashMap<String, Command>();

    public static CommandRegistry getInstance() {
        return INSTANCE;
    }

    /** A tree of Commands, for players only. */
    public void registerCommand(final Command command) {
        roots.put(command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) {
            roots.put(alias.toLowerCase(Locale.ROOT), command);
        }
        register(command.getName(), command.getAliases(), new Handler() {
            @Override
            public void run(CommandSender sender, String label, String[] args) throws Exception {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "/" + label + " is for players only.");
                    return;
                }
                command.dispatch((Player) sender, label, args);
            }
        });
    }

    /** Each public method annotated @SimpleCommand taking (Player or CommandSender, String[]). */
    public void registerSimpleCommand(final Object owner) {
        for (final Method method : owner.getClass().getMethods()) {
            final SimpleCommand annotation = method.getAnnotation(SimpleCommand.class);
            if (annotation == null) {
                continue;
            }
            method.setAccessible(true);
            final boolean playersOnly = method.getParameterTypes()[0] == Player.class;
            register(annotation.name(), Arrays.asList(annotation.allias()), new Handler() {
                @Override
                public void run(CommandSender sender, String label, String[] args) throws Exception {
                    boolean isPlayer = sender instanceof Player;
                    if (playersOnly && !isPlayer) {
                        sender.sendMessage(ChatColor.RED + "/" + label + " is for players only.");
                    } else if (annotation.requireop() && isPlayer && !((Player) sender).isOp()) {
                        sender.sendMessage(ChatColor.RED + "You must be op to use /" + label + ".");
                    } else {
                        try {
                            method.invoke(owner, sender, args);
                        } catch (InvocationTargetException e) {
                            throw (Exception) (e.getCause() instanceof Exception ? e.getCause() : e);
                        }
                    }
                }
            });
        }
    }

    /** Adds the condition to the command the words name ("f fleave"), each by name or alias. */
    public void provideCondition(String path, Condition condition) {
        String[] words = path.trim().split(" +");
        Command command = roots.get(words[0].toLowerCase(Locale.ROOT));
        for (int i = 1; command != null && i < words.length; i++) {
            command = command.getSubCommand(words[i]);
        }
        if (command == null) {
            throw new IllegalArgumentException("no command " + path);
        }
        command.provideCondition(condition);
    }

    private interface Handler {
        void run(CommandSender sender, String label, String[] args) throws Exception;
    }

    private static void register(String name, List<String> aliases, final Handler handler) {
        org.bukkit.command.Command command = new org.bukkit.command.Command(name) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                try {
                    handler.run(sender, label, args);
                } catch (Exception e) {
                    e.printStackTrace();
                    sender.sendMessage(ChatColor.RED + "An internal error occurred while running /" + label + ".");
                }
                return true;
            }
        };
        command.setAliases(new ArrayList<String>(aliases));
        ((CraftServer) Bukkit.getServer()).getCommandMap().register(PREFIX, command);
    }
}

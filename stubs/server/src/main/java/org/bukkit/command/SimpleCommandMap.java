// Stand-in for the Bukkit 1.7.10 API (org.bukkit.command.SimpleCommandMap): the server's commands by label.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleCommandMap {
    private final Map<String, Command> known = new ConcurrentHashMap<String, Command>();

    /**
     * Registers the name and aliases in lower case, and each as "prefix:label" too; a label that is
     * taken keeps its first command. Returns false when the name itself was taken.
     */
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim() + ":";
        boolean registered = add(command.getName(), command);
        add(prefix + command.getName(), command);
        for (String alias : command.getAliases()) {
            add(alias, command);
            add(prefix + alias, command);
        }
        return registered;
    }

    private boolean add(String label, Command command) {
        label = label.toLowerCase(Locale.ENGLISH).trim();
        return known.putIfAbsent(label, command) == null;
    }

    /** Runs a command line typed without its slash; false when no command has its first word. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        if (words.length == 0) {
            return false;
        }
        Command command = known.get(words[0].toLowerCase(Locale.ENGLISH));
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable t) {
            System.err.println("Unhandled exception executing '" + commandLine + "' in " + command.getName());
            t.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }
}

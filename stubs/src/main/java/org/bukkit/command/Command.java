package org.bukkit.command;

import java.util.List;

/** Stand-in for the Bukkit API, not the real one: a command declared in plugin.yml, with its executor and tab completer. */
public class Command {

    private final String name;
    private CommandExecutor executor;
    private TabCompleter completer;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** False when nothing is bound to the command. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Throws without a completer; Bukkit then offers player names.
        return completer.onTabComplete(sender, this, alias, args);
    }
}

package org.bukkit.command;

/** Stand-in for the Bukkit API, not the real one. */
public interface TabExecutor extends CommandExecutor, TabCompleter {
}

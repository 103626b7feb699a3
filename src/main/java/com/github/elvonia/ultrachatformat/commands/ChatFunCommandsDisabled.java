/*
 * Bound to the same four emote commands when custom chat commands are turned off in config. Every
 * use, from any sender, gets the same fixed reply and nothing goes to chat. Tab completion is
 * turned off for these commands just as in the enabled executor.
 */
package com.github.elvonia.ultrachatformat.commands;

import com.github.elvonia.ultrachatformat.UltraChatFormat;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

public class ChatFunCommandsDisabled implements TabExecutor {

    /**
     * Only one of this class and ChatFunCommands is built at enable, so only one of them ever owns
     * these commands.
     */
    public ChatFunCommandsDisabled(UltraChatFormat plugin) {
        plugin.getCommand("shrug").setExecutor(this);
        plugin.getCommand("shrug").setTabCompleter(this);
        plugin.getCommand("tableflip").setExecutor(this);
        plugin.getCommand("tableflip").setTabCompleter(this);
        plugin.getCommand("unflip").setExecutor(this);
        plugin.getCommand("unflip").setTabCompleter(this);
        plugin.getCommand("kappa").setExecutor(this);
        plugin.getCommand("kappa").setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("shrug")) {
            sender.sendMessage("Morgan has disabled this command :/");
            return true;
        } else if (command.getName().equalsIgnoreCase("tableflip")) {
            sender.sendMessage("Morgan has disabled this command :/");
            return true;
        } else if (command.getName().equalsIgnoreCase("unflip")) {
            sender.sendMessage("Morgan has disabled this command :/");
            return true;
        } else if (command.getName().equalsIgnoreCase("kappa")) {
            sender.sendMessage("Morgan has disabled this command :/");
            return true;
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("shrug")) {
            return Collections.emptyList();
        } else if (command.getName().equalsIgnoreCase("tableflip")) {
            return Collections.emptyList();
        } else if (command.getName().equalsIgnoreCase("unflip")) {
            return Collections.emptyList();
        } else if (command.getName().equalsIgnoreCase("kappa")) {
            return Collections.emptyList();
        } else {
            return null;
        }
    }
}

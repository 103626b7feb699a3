package com.github.elvonia.ultrachatformat.commands;

import com.github.elvonia.ultrachatformat.UltraChatFormat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Executor for /ucfreload. The listener and the emote commands read the config on each use, so a
 * reload applies without a restart; custom-chat-commands.enable is read at start only.
 */
public class ReloadCommand implements CommandExecutor {

    private UltraChatFormat plugin;

    public ReloadCommand(UltraChatFormat plugin) {
        this.plugin = plugin;
        // Throws if plugin.yml does not declare ucfreload, since getCommand then gives null.
        plugin.getCommand("ucfreload").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("ucf.reload")) {
            sender.sendMessage(plugin.color("&cYou do not have permission to reload the config."));
            // Returning true keeps Bukkit from also sending the command's usage message.
            return true;
        }
        plugin.reloadConfig();
        sender.sendMessage(plugin.color("&aConfig reloaded!"));
        return true;
    }
}

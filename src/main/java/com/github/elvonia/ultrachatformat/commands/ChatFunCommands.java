/*
 * Runs four emote commands that make the player say a fixed emote in chat, optionally preceded by
 * the command's arguments. A per-player cooldown from config limits how often they can be used.
 * One map of last-use times, keyed by player name, is shared by all four commands, so using any of
 * them starts the wait for the others too. The console gets no cooldown: it makes the server
 * broadcast the emote through "say". The constructor binds itself as executor and tab completer,
 * so all four commands must be declared by the plugin, because getCommand returns null for unknown
 * names.
 */
package com.github.elvonia.ultrachatformat.commands;

import com.github.elvonia.ultrachatformat.UltraChatFormat;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public class ChatFunCommands implements TabExecutor {

    private UltraChatFormat plugin;
    /**
     * Maps a player name to the System.currentTimeMillis() of that player's last emote sent;
     * entries are overwritten on each use and nothing here removes them.
     */
    private HashMap<String, Long> cooldowns;

    public ChatFunCommands(UltraChatFormat plugin) {
        this.plugin = plugin;
        cooldowns = new HashMap<>();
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
            if (!(sender instanceof Player)) {
                // The console cannot chat as a player, so it runs "say" with the emote; no
                // cooldown is checked or recorded.
                plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), "say ¯\\_(ツ)_/¯");
                return true;
            }
            Player player = (Player) sender;
            // Read on every call, so a changed config applies at once; the value is in seconds and
            // is multiplied by 1000L so the sum is done in long.
            int cooldownTime = plugin.getConfig().getInt("custom-chat-commands.cooldown");
            if (args.length == 0) {
                // Players with the bypass permission skip the check, but their use time is still
                // stored below.
                if (!player.hasPermission("ucf.chatfun.bypasscooldown")) {
                    if (cooldowns.containsKey(player.getName())) {
                        // The milliseconds left are rounded up to whole seconds. With a stored
                        // 100500 ms, a cooldown of 5 and now 104900 ms, 600 ms are left, shown as
                        // 1 second, so the wait is never shorter than configured.
                        long secondsLeft = (cooldowns.get(player.getName()) + cooldownTime * 1000L - System.currentTimeMillis() + 999) / 1000;
                        // An expired cooldown gives 0 or less: stored 100000, cooldown 5 and now
                        // 105000 give (105000 - 105000 + 999) / 1000 = 0, so the emote goes
                        // through.
                        if (secondsLeft > 0) {
                            cooldownNotExpired(player, secondsLeft);
                            return true;
                        }
                    }
                }
                player.chat("¯\\_(ツ)_/¯");
                // The timestamp is set only after the message is sent, so a blocked attempt does
                // not restart the wait.
                cooldowns.put(player.getName(), System.currentTimeMillis());
            } else {
                // Same cooldown check as the no-argument path; the two paths differ only in the
                // text sent.
                if (!player.hasPermission("ucf.chatfun.bypasscooldown")) {
                    if (cooldowns.containsKey(player.getName())) {
                        long secondsLeft = (cooldowns.get(player.getName()) + cooldownTime * 1000L - System.currentTimeMillis() + 999) / 1000;
                        if (secondsLeft > 0) {
                            cooldownNotExpired(player, secondsLeft);
                            return true;
                        }
                    }
                }
                StringBuilder messageBuilder = new StringBuilder();
                for (int i = 0; i < args.length; i++) {
                    // Every argument is followed by a space, so arguments "hi there" give
                    // "hi there ¯\_(ツ)_/¯", with one space before the emote.
                    messageBuilder.append(args[i]).append(" ");
                }
                // The builder already ends in a space, so the emote follows the last argument
                // directly.
                player.chat(messageBuilder + "¯\\_(ツ)_/¯");
                cooldowns.put(player.getName(), System.currentTimeMillis());
            }
            return true;
        } else if (command.getName().equalsIgnoreCase("tableflip")) {
            if (!(sender instanceof Player)) {
                plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), "say (╯°□°）╯︵ ┻━┻");
                return true;
            }
            Player player = (Player) sender;
            int cooldownTime = plugin.getConfig().getInt("custom-chat-commands.cooldown");
            if (args.length == 0) {
                if (!player.hasPermission("ucf.chatfun.bypasscooldown")) {
                    if (cooldowns.containsKey(player.getName())) {
                        long secondsLeft = (cooldowns.get(player.getName()) + cooldownTime * 1000L - System.currentTimeMillis() + 999) / 1000;
                        if (secondsLeft > 0) {
                            cooldownNotExpired(player, secondsLeft);
                            return true;
                        }
                    }
                }
                player.chat("(╯°□°）╯︵ ┻━┻");
                cooldowns.put(player.getName(), System.currentTimeMillis());
            } else {
                if (!player.hasPermission("ucf.chatfun.bypasscooldown")) {
                    if (cooldowns.containsKey(player.getName())) {
                        long secondsLeft = (cooldowns.get(player.getName()) + cooldownTime * 1000L - System.currentTimeMillis() + 999) / 1000;
                        if (secondsLeft > 0) {
                            cooldownNotExpired(player, secondsLeft);
                            return true;
                        }
                    }
                }
                StringBuilder messageBuilder = new StringBuilder();
                for (int i = 0; i < args.length; i++) {
                    messageBuilder.append(args[i]).append(" ");
                }
                player.chat(messageBuilder + "(╯°□°）╯︵ ┻━┻");
                cooldowns.put(player.getName(), System.currentTimeMillis());
            }
            return true;
        } else if (command.getName().equalsIgnoreCase("unflip")) {
            if (!(sender instanceof Player)) {
                plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), "say ┬─┬ノ(゜-゜ノ)");
                return true;
            }
            Player player = (Player) sender;
            int cooldownTime = plugin.getConfig().getInt("custom-chat-commands.cooldown");
            if (args.length == 0) {
                if (!player.hasPermission("ucf.chatfun.bypasscooldown")) {
                    if (cooldowns.containsKey(player.getName())) {
                        long secondsLeft = (cooldowns.get(player.getName()) + cooldownTime * 1000L - System.currentTimeMillis() + 999) / 1000;
                        if (secondsLeft > 0) {
                            cooldownNotExpired(player, secondsLeft);
                            return true;
                        }
                    }
                }
                player.chat("┬─┬ノ(゜-゜ノ)");
                cooldowns.put(player.getName(), System.currentTimeMillis());
            } else {
                if (!player.hasPermission("ucf.chatfun.bypasscooldown")) {
                    if (cooldowns.containsKey(player.getName())) {
                        long secondsLeft = (cooldowns.get(player.getName()) + cooldownTime * 1000L - System.currentTimeMillis() + 999) / 1000;
                        if (secondsLeft > 0) {
                            cooldownNotExpired(player, secondsLeft);
                            return true;
                        }
                    }
                }
                StringBuilder messageBuilder = new StringBuilder();
                for (int i = 0; i < args.length; i++) {
                    messageBuilder.append(args[i]).append(" ");
                }
                player.chat(messageBuilder + "┬─┬ノ(゜-゜ノ)");
                cooldowns.put(player.getName(), System.currentTimeMillis());
            }
            return true;
        } else if (command.getName().equalsIgnoreCase("kappa")) {
            if (!(sender instanceof Player)) {
                plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), "say (\u0361\u00b0\u035c\u0296\u0361\u00b0)");
                return true;
            }
            Player player = (Player) sender;
            int cooldownTime = plugin.getConfig().getInt("custom-chat-commands.cooldown");
            if (args.length == 0) {
                if (!player.hasPermission("ucf.chatfun.bypasscooldown")) {
                    if (cooldowns.containsKey(player.getName())) {
                        long secondsLeft = (cooldowns.get(player.getName()) + cooldownTime * 1000L - System.currentTimeMillis() + 999) / 1000;
                        if (secondsLeft > 0) {
                            cooldownNotExpired(player, secondsLeft);
                            return true;
                        }
                    }
                }
                player.chat("(\u0361\u00b0\u035c\u0296\u0361\u00b0)");
                cooldowns.put(player.getName(), System.currentTimeMillis());
            } else {
                if (!player.hasPermission("ucf.chatfun.bypasscooldown")) {
                    if (cooldowns.containsKey(player.getName())) {
                        long secondsLeft = (cooldowns.get(player.getName()) + cooldownTime * 1000L - System.currentTimeMillis() + 999) / 1000;
                        if (secondsLeft > 0) {
                            cooldownNotExpired(player, secondsLeft);
                            return true;
                        }
                    }
                }
                StringBuilder messageBuilder = new StringBuilder();
                for (int i = 0; i < args.length; i++) {
                    messageBuilder.append(args[i]).append(" ");
                }
                player.chat(messageBuilder + "(\u0361\u00b0\u035c\u0296\u0361\u00b0)");
                cooldowns.put(player.getName(), System.currentTimeMillis());
            }
            return true;
        }
        // Reached only for a command name none of the branches match.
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

    /**
     * Builds the cooldown notice by replacing %remaining% in the configured template with the
     * seconds left, then applying PlaceholderAPI, then translating '&' color codes. replaceAll
     * reads its first argument as a regex, and "%remaining%" has no special characters, so it
     * matches literally.
     */
    private void cooldownNotExpired(Player player, long secondsLeft) {
        player.sendMessage(plugin.color(plugin.setPlaceholders(player,
                plugin.getConfig().getString("custom-chat-commands.cooldown-not-expired")
                        .replaceAll("%remaining%", Long.toString(secondsLeft)))));
    }
}

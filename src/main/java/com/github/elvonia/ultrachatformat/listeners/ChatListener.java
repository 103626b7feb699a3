/*
 * Formats each chat message as it is sent. The sender's display name is rebuilt from the prefix
 * and suffix given by plugin.getChat(), wrapped around their Essentials nickname or their player
 * name. A format is then chosen from the config by the player's primary group, falling back to the
 * default format, and its placeholders are filled in.
 */
package com.github.elvonia.ultrachatformat.listeners;

import com.earth2me.essentials.User;
import com.github.elvonia.ultrachatformat.UltraChatFormat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private UltraChatFormat plugin;

    public ChatListener(UltraChatFormat plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String message = event.getMessage();
        String playerPrefix = plugin.getChat()
                .getPlayerPrefix(player);
        String playerSuffix = plugin.getChat()
                .getPlayerSuffix(player);
        // The Essentials user is only looked up when Essentials is enabled; otherwise the player
        // name is always used.
        if (plugin.getServer().getPluginManager().isPluginEnabled("Essentials")) {
            User essentialsUser = plugin.getEssentials()
                    .getUser(player);
            if (essentialsUser.getNickname() != null) {
                player.setDisplayName(plugin.color(playerPrefix + essentialsUser.getNickname() + playerSuffix));
            } else {
                player.setDisplayName(plugin.color(playerPrefix + player.getName() + playerSuffix));
            }
        } else {
            player.setDisplayName(plugin.color(playerPrefix + player.getName() + playerSuffix));
        }
        String chatFormat;
        // For primary group "admin" this reads group-formats.admin; if that key is absent,
        // default-format is used instead.
        if (plugin.getConfig().getString("group-formats." + plugin.getChat().getPrimaryGroup(player)) != null) {
            chatFormat = plugin.setPlaceholders(player, plugin.getConfig().getString("group-formats." + plugin.getChat().getPrimaryGroup(player)));
        } else {
            chatFormat = plugin.setPlaceholders(player, plugin.getConfig().getString("default-format"));
        }
        // %displayname% becomes %s, so the event fills it with the display name set above.
        chatFormat = chatFormat.replaceAll("%world%", player.getWorld().getName()).replaceAll("%player%", player.getName()).replaceAll("%displayname%", "%s");

        event.setMessage(permsCheckForMessage(player, message));
        // the %s placeholders are filled with the display name and then the message
        event.setFormat(plugin.color(chatFormat) + "%s");
    }

    /**
     * Color codes in the message are translated only for holders of ucf.colored-message; other
     * players' text is left as typed.
     */
    private String permsCheckForMessage(Player player, String message) {
        if (player.hasPermission("ucf.colored-message")) {
            return plugin.color(message);
        } else {
            return message;
        }
    }
}

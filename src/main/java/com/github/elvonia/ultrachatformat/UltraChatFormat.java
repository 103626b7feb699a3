/*
 * Hooks into the Vault Chat service when the plugin starts and disables the plugin at once if no
 * provider is found. Otherwise it looks up the optional Essentials plugin, registers the chat
 * listener, writes the default config and binds the commands. It then prints a colored banner and,
 * if the config allows it, starts an update check. The Chat and Essentials handles stored here are
 * read by other classes through the getters. setPlaceholders and color are the shared text
 * helpers: placeholders are applied only while PlaceholderAPI is enabled, and '&' color codes are
 * translated.
 */
package com.github.elvonia.ultrachatformat;

import com.earth2me.essentials.Essentials;
import com.github.elvonia.ultrachatformat.commands.ChatFunCommands;
import com.github.elvonia.ultrachatformat.commands.ChatFunCommandsDisabled;
import com.github.elvonia.ultrachatformat.commands.ReloadCommand;
import com.github.elvonia.ultrachatformat.listeners.ChatListener;
import com.github.elvonia.ultrachatformat.util.UpdateChecker;
import com.github.elvonia.ultrachatformat.util.bukkit.Metrics;

import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class UltraChatFormat extends JavaPlugin {

    private Chat chat = null;
    private Essentials essentials = null;

    @Override
    public void onEnable() {
        // Returning right after disablePlugin skips everything below, so without a Chat provider
        // no listener, config or command is set up.
        if (!setupChat()) {
            getLogger().severe("Vault (or Vault Provider such as LP, PEX) cannot be found. Please add these and restart the server!");
            getLogger().severe("Plugin disabled!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        getLogger().info("Hooked into Vault and valid provider successfully!");
        setupMetrics();
        // PlaceholderAPI is only reported here; setPlaceholders checks again on every call, so it
        // does not depend on this result.
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            getLogger().info("PlaceholderAPI found, appending his placeholders...");
        } else {
            getLogger().warning("PlaceholderAPI not found. You cannot use his cool placeholders :(");
        }
        // Essentials is optional; when it is missing the essentials field stays null and
        // getEssentials returns null, so callers have to handle that.
        if (!setupEssentials()) {
            getLogger().warning("Essentials not found. Nicknames in the format cannot be used!");
        } else {
            getLogger().info("Essentials found!");
        }
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        saveDefaultConfig();
        // registerCommands reads custom-chat-commands.enable, so it runs after saveDefaultConfig
        // has put the default file in place.
        registerCommands();
        getServer().getConsoleSender().sendMessage(color("\n&e  _    _  _____ ______ \n" +
                "&e | |  | |/ ____|  ____|\n" +
                "&e | |  | | |    | |__      &3Developer: &9ExampleDev\n" +
                "&e | |  | | |    |  __|     &aStable version: &6" + this.getDescription().getVersion() + "\n" +
                "&e | |__| | |____| |        &3Plugin running on: &9" + parseVersion() + "\n" +
                "&e  \\____/ \\_____|_|     \n"));
        // Only when update-check is true; the id and permission are handed to UpdateChecker as
        // they stand.
        if (getConfig().getBoolean("update-check")) {
            new UpdateChecker(this, 57929, "ucf.updatechecking").fetch();
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("Plugin disabled!");
    }

    public String color(String msg) {
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * Returns true only when the Vault plugin is loaded, a Chat service is registered and its
     * provider is non-null; the provider is kept in chat for getChat.
     */
    private boolean setupChat() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Chat> provider = getServer().getServicesManager().getRegistration(Chat.class);
        if (provider == null)
            return false;
        chat = provider.getProvider();
        return chat != null;
    }

    private boolean setupEssentials() {
        if (!getServer().getPluginManager().isPluginEnabled("Essentials")) return false;
        // The cast assumes the plugin registered as "Essentials" is an Essentials instance.
        Essentials ess = (Essentials) getServer().getPluginManager().getPlugin("Essentials");
        if (ess == null) return false;
        this.essentials = ess;
        return true;
    }

    public Essentials getEssentials() {
        return essentials;
    }

    public Chat getChat() {
        return chat;
    }

    /**
     * ReloadCommand is always created, but exactly one of the two fun-command executors is bound,
     * chosen once at enable from the config flag.
     */
    private void registerCommands() {
        new ReloadCommand(this);
        if (getConfig().getBoolean("custom-chat-commands.enable")) {
            new ChatFunCommands(this);
        } else {
            new ChatFunCommandsDisabled(this);
        }
    }

    /**
     * Checks PlaceholderAPI on each call; if it is not enabled the text comes back unchanged.
     */
    public String setPlaceholders(Player player, String toSet) {
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return PlaceholderAPI.setPlaceholders(player, toSet);
        }
        return toSet;
    }

    private void setupMetrics() {
        Metrics metrics = new Metrics(this);
        // The lambda builds a one-slice pie, "Yes" or "No" with count 1, each time the metrics
        // data is collected.
        metrics.addCustomChart(new Metrics.AdvancedPie("using_placeholderapi", () -> {
            Map<String, Integer> map = new HashMap<>();
            if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                map.put("Yes", 1);
            } else {
                map.put("No", 1);
            }
            return map;
        }));
    }

    // Takes the text after "MC: " in the server version string, dropping the closing character
    private String parseVersion() {
        String minecraftVersion = getServer().getVersion();
        // For a version string ending in "(MC: 1.16.5)" the start is 4 characters past "MC: " and
        // the end drops the final ")", giving 1.16.5.
        String version = minecraftVersion.substring(minecraftVersion.indexOf("MC: ") + 4, minecraftVersion.length() - 1);
        return "Minecraft version " + version + " ; API version " + getServer().getBukkitVersion();
    }
}

package com.github.elvonia.ultrachatformat.util;

import com.github.elvonia.ultrachatformat.UltraChatFormat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Asks SpigotMC for the latest version of the resource. When it differs from the running one, the
 * console is warned and each joining player with the permission gets a notice. The system property
 * "ucf.update-url" replaces the address before the resource id.
 */
public class UpdateChecker implements Listener {

    private UltraChatFormat plugin;
    private int resourceId;
    private String permission;
    /** The newer version once the check has found one, else null. */
    private volatile String latest;

    public UpdateChecker(UltraChatFormat plugin, int resourceId, String permission) {
        this.plugin = plugin;
        this.resourceId = resourceId;
        this.permission = permission;
    }

    /** Registers the join notice and asks for the latest version off the server's thread. */
    public void fetch() {
        // Registered before the answer arrives, so players who join until then get no notice
        // because latest is still null.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // The id is appended as is, so a replacement address must end just where the id belongs.
        URI uri = URI.create(System.getProperty("ucf.update-url", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId);
        // The callback runs on the HTTP client's thread, not the server's, so it only logs and
        // writes the volatile latest.
        HttpClient.newHttpClient().sendAsync(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
            String current = plugin.getDescription().getVersion();
            // On failure the response is null, so error must be checked first; any status but 200
            // counts as a failed check.
            if (error != null || response.statusCode() != 200) {
                plugin.getLogger().warning("Could not check for updates: " + (error != null ? error : "HTTP " + response.statusCode()));
            } else if (response.body().trim().equals(current)) {
                plugin.getLogger().info("You are running the latest version (" + current + ").");
            } else {
                latest = response.body().trim();
                plugin.getLogger().warning("Version " + latest + " is out, this server runs " + current + ". Download it at " + page());
            }
        });
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (latest != null && event.getPlayer().hasPermission(permission)) {
            event.getPlayer().sendMessage(plugin.color("&eUltraChatFormat " + latest + " is out, this server runs "
                    + plugin.getDescription().getVersion() + ": &b" + page()));
        }
    }

    private String page() {
        return "https://www.spigotmc.org/resources/" + resourceId + "/";
    }
}

package org.bukkit.entity;

import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/** Stand-in for the Bukkit API, not the real one: a player whose data (group, prefix, suffix, nickname, world, permissions) comes from the server file. */
public class Player extends CommandSender {

    private final Map<String, Object> data;
    private String displayName;

    public Player(Server server, String name, Map<String, Object> data) {
        super(server, name);
        this.data = data;
        this.displayName = name;
    }

    /** The value of key in this player's data, or fallback. */
    public String get(String key, String fallback) {
        Object value = data.get(key);
        return value == null ? fallback : value.toString();
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only listed nodes count; Bukkit also applies plugin.yml defaults.
        return ((List<?>) data.getOrDefault("permissions", List.of())).contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + getName() + "] " + message);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public World getWorld() {
        return () -> get("world", "world");
    }

    /** A line starting with "/" is run as a command; anything else is sent as this player's chat line. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            server.dispatchCommand(this, message.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
        server.getPluginManager().callEvent(event);
        server.print(String.format(event.getFormat(), displayName, event.getMessage()));
    }
}

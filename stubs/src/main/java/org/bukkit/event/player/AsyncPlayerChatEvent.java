package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the Bukkit API, not the real one. The format is filled with the display name and then the message. */
public class AsyncPlayerChatEvent {

    private final Player player;
    private String message;
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        // Unchecked; Bukkit throws on bad formats.
        this.format = format;
    }
}

package com.earth2me.essentials;

import org.bukkit.entity.Player;

/** Stand-in for an Essentials user, not the real one: the nickname from the server file. */
public class User {

    private final Player player;

    public User(Player player) {
        this.player = player;
    }

    /** Null when the player has no nickname. */
    public String getNickname() {
        return player.get("nickname", null);
    }
}

package com.earth2me.essentials;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Essentials plug-in, not the real one: users and their nicknames alone. */
public class Essentials extends JavaPlugin {

    public User getUser(Player player) {
        return new User(player);
    }
}

package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

/** Stand-in for Vault's chat service, not the real one: it answers from the players' data in the server file. */
public class Chat {

    public String getPlayerPrefix(Player player) {
        return player.get("prefix", "");
    }

    public String getPlayerSuffix(Player player) {
        return player.get("suffix", "");
    }

    public String getPrimaryGroup(Player player) {
        return player.get("group", "default");
    }
}

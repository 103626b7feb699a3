package org.bukkit.command;

import org.bukkit.Server;

/** Stand-in for the Bukkit API, not the real one. As it is, the console: it holds every permission and prints what it is sent. */
public class CommandSender {

    protected final Server server;
    private final String name;

    public CommandSender(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    public void sendMessage(String message) {
        server.print(message);
    }
}

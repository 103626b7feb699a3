package org.bukkit;

/** Stand-in for the Bukkit API, not the real one. */
public interface World {

    String getName();
}

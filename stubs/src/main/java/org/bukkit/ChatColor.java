package org.bukkit;

/** Stand-in for the Bukkit API, not the real one: only the colour-code translation the plug-in calls. */
public final class ChatColor {

    /** altColorChar before a colour or format code letter becomes '\u00a7'. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}

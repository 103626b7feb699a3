/*
 * Reads name, version, main class and commands from a parsed plugin.yml map.
 */
package org.bukkit.plugin;

import java.util.Map;

/** Stand-in for the Bukkit API, not the real one: a plug-in's plugin.yml. */
public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommands() {
        return (Map<String, Object>) yaml.getOrDefault("commands", Map.of());
    }
}

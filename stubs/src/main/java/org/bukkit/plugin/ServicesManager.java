package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API, not the real one: one provider a service, the last registered. */
public class ServicesManager {

    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();

    public <T> void register(Class<T> service, T provider, JavaPlugin plugin, ServicePriority priority) {
        // Priority is ignored; Bukkit returns the highest-priority provider.
        services.put(service, new RegisteredServiceProvider<>(provider));
    }

    /** Null when nothing is registered for the service. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}

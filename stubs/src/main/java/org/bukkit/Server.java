/*
 * Builds the other plug-ins named in the YAML server file, registers a Vault Chat service when
 * vault-chat is true, then loads, enables and keeps the plug-in named by plugin.yml. Lines
 * starting with "/" run as console commands, and "Name: text" lines chat as that player, who joins
 * on the first such line.
 */
package org.bukkit;

import com.earth2me.essentials.Essentials;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server, not a real one, and the example that runs the plug-in from a
 * server file and input lines, as README.md tells.
 */
public class Server {

    /** Everything printed: chat lines, "[to Name] text" for a player, and what the console gets. */
    public final List<String> out = new CopyOnWriteArrayList<>();
    public final JavaPlugin plugin;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final CommandSender console = new CommandSender(this, "CONSOLE");
    private final Map<String, Object> playerData;
    private final Map<String, Player> online = new HashMap<>();

    @SuppressWarnings("unchecked")
    public Server(String serverFile, File root) throws ReflectiveOperationException {
        Map<String, Object> file = new Yaml().load(serverFile);
        playerData = (Map<String, Object>) file.getOrDefault("players", Map.of());
        ((Map<String, Boolean>) file.getOrDefault("plugins", Map.of())).forEach((name, enabled) -> {
            JavaPlugin other = name.equals("Essentials") ? new Essentials() : new JavaPlugin();
            other.init(this, new PluginDescriptionFile(Map.of("name", name, "version", "1.0")), new File(root, "plugins/" + name));
            pluginManager.addPlugin(other);
            other.setEnabled(enabled);
        });
        if (Boolean.TRUE.equals(file.get("vault-chat"))) {
            servicesManager.register(Chat.class, new Chat(), pluginManager.getPlugin("Vault"), ServicePriority.Normal);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().load(Server.class.getResourceAsStream("/plugin.yml")));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(Files.readString(Path.of(args[0])), new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handle(line);
        }
        server.pluginManager.disablePlugin(server.plugin);
    }

    /** One input line, as main takes it. */
    @SuppressWarnings("unchecked")
    public void handle(String line) {
        int colon = line.indexOf(": ");
        if (line.startsWith("/")) {
            dispatchCommand(console, line.substring(1));
        } else if (colon > 0) {
            String name = line.substring(0, colon);
            Player player = online.get(name);
            if (player == null) {
                player = new Player(this, name, (Map<String, Object>) playerData.getOrDefault(name, Map.of()));
                online.put(name, player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            player.chat(line.substring(colon + 2));
        }
    }

    public void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    /** "say text" broadcasts "[Server] text"; other lines go to the plug-in's commands. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        // Only "say" and the plug-in's own commands are known here, whereas a Bukkit server also
        // dispatches its built-in commands and those of other plug-ins.
        if (words[0].equals("say")) {
            print("[Server] " + commandLine.substring(4));
            return true;
        }
        Command command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /**
     * Fixed strings, whereas a real server reports its own build and Minecraft version.
     */
    public String getVersion() {
        return "StandIn-1 (MC: 1.20.4)";
    }

    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }
}

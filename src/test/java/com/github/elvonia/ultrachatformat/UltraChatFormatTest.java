/*
 * Each test builds the stub server from a YAML server file and, optionally, a config under a JUnit
 * temp directory, feeds it input lines, and compares only the lines that Server.out gained. One
 * local HTTP server, started once for the class, answers both the update check's GET requests and
 * the metrics POST. The static latest field decides its reply, so a test must set it before
 * starting a server that checks for updates. System properties point the plug-in at that local
 * server.
 */
package com.github.elvonia.ultrachatformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.github.elvonia.ultrachatformat.util.bukkit.Metrics;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the stand-in server loads it; a local HTTP server stands in for SpigotMC and bStats. */
class UltraChatFormatTest {

    /**
     * Server file with Vault, PlaceholderAPI and Essentials enabled and the Vault chat provider
     * registered; Alice is in the admin group with a nickname and three permissions, and Bob has
     * no permissions.
     */
    static final String FULL = "plugins: {Vault: true, PlaceholderAPI: true, Essentials: true}\nvault-chat: true\nplayers:\n"
            + "  Alice: {group: admin, prefix: '&c', suffix: '&r', nickname: Ally, world: nether,"
            + " permissions: [ucf.colored-message, ucf.chatfun.bypasscooldown, ucf.updatechecking]}\n"
            + "  Bob: {group: member, prefix: '&7', world: world}\n";
    /**
     * Update checks are off here, so only tests that switch them on make requests; the default
     * format mixes world, player, PlaceholderAPI and display-name placeholders, and the cooldown
     * is one second.
     */
    static final String CONFIG = "update-check: false\ndefault-format: '%world% %player% %player_name% %displayname%: '\n"
            + "group-formats: {admin: '&c%displayname% > '}\n"
            + "custom-chat-commands: {enable: true, cooldown: 1, cooldown-not-expired: 'Wait %remaining%s'}\n";
    /**
     * Each emote command name mapped to the text its output must contain.
     */
    static final Map<String, String> EMOTES = Map.of("shrug", "¯\\_(ツ)_/¯", "tableflip", "(╯°□°）╯︵ ┻━┻",
            "unflip", "┬─┬ノ(゜-゜ノ)", "kappa", "(\u0361\u00b0\u035c\u0296\u0361\u00b0)");
    /**
     * GET request paths the local server received, cleared before the check that none are made.
     */
    static final List<String> updateRequests = new ArrayList<>();
    /**
     * Body of the update reply; null makes the server answer 404 with no body.
     */
    static volatile String latest;
    /**
     * Body of the most recent POST, that is, the metrics JSON.
     */
    static volatile String posted;

    @TempDir
    File dir;

    @BeforeAll
    static void serveUpdatesAndMetrics() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base
        // address.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("POST")) {
                posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            } else {
                updateRequests.add(exchange.getRequestURI().toString());
            }
            byte[] body = latest == null ? new byte[0] : latest.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which is used when latest is null;
            // otherwise the exact byte count is sent.
            exchange.sendResponseHeaders(latest == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        // Set before any server starts, since the update checker and Metrics read these properties
        // each time they build a request.
        System.setProperty("ucf.update-url", base + "/update?resource=");
        System.setProperty("ucf.metrics-url", base + "/metrics");
    }

    private Server start(String serverFile, String config) throws Exception {
        // With a null config no file is written, so the plug-in must create its own default
        // config, which the first test checks.
        if (config != null) {
            new File(dir, "plugins/UltraChatFormat").mkdirs();
            Files.writeString(new File(dir, "plugins/UltraChatFormat/config.yml").toPath(), config);
        }
        return new Server(serverFile, dir);
    }

    private static List<String> run(Server server, String... lines) {
        // Remembers how many lines were already printed so that only the output of these inputs is
        // returned, copied because out keeps growing.
        int from = server.out.size();
        for (String line : lines) {
            server.handle(line);
        }
        return new ArrayList<>(server.out.subList(from, server.out.size()));
    }

    private static String await(Server server, String text) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, because the update check answers on
        // another thread; it returns the first printed line holding the text.
        for (int i = 0; i < 500; i++) {
            for (String line : server.out) {
                if (line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(10);
        }
        // fail throws, and its generic return type only lets this line compile as a return.
        return fail("nothing printed holds " + text);
    }

    @Test
    void enablesWithVaultChatProviderAndWritesDefaultConfig() throws Exception {
        Server server = start(FULL, null);
        String version = server.plugin.getDescription().getVersion();
        assertTrue(server.plugin.isEnabled());
        assertTrue(new File(dir, "plugins/UltraChatFormat/config.yml").isFile());
        assertFalse(version.contains("$"));
        String console = String.join("\n", server.out);
        assertTrue(console.contains("Stable version: §6" + version) && console.contains("Minecraft version 1.20.4 ;"), console);
        List<String> lines = run(server, "Bob: hi", "Bob: /shrug");
        assertEquals(List.of("§7[world] §7Bob§7: §fhi", "§7[world] §7Bob§7: §f¯\\_(ツ)_/¯"), lines);
    }

    @Test
    void disablesItselfWithoutVaultOrItsChatProvider() throws Exception {
        // One file lacks Vault and the other has Vault but no chat provider; either way the
        // plug-in stays disabled, chat keeps the stub's default "<name> message" format, and
        // /shrug adds no line.
        for (String serverFile : List.of("plugins: {PlaceholderAPI: true}", "plugins: {Vault: true}")) {
            Server server = start(serverFile, CONFIG);
            assertFalse(server.plugin.isEnabled());
            assertEquals(List.of("<Bob> hi"), run(server, "Bob: hi", "Bob: /shrug"));
        }
    }

    @Test
    void formatsChatByGroupWithNicknamePlaceholdersAndPermittedColours() throws Exception {
        Server server = start(FULL, CONFIG);
        // Alice gets the admin group format with her Essentials nickname, and her &a becomes a
        // colour because she may colour messages; Bob gets the default format, with his &a left as
        // typed.
        assertEquals(List.of("§c§cAlly§r > §ahi", "world Bob Bob §7Bob: &ahi"), run(server, "Alice: &ahi", "Bob: &ahi"));
        // With Essentials disabled, Alice's own name replaces the nickname.
        Server withoutEssentials = start(FULL.replace("Essentials: true", "Essentials: false"), CONFIG);
        assertEquals(List.of("§c§cAlice§r > hi"), run(withoutEssentials, "Alice: hi"));
    }

    @Test
    void emotesFollowWordsOrAreSaidByConsoleAndBypassTheCooldown() throws Exception {
        Server server = start(FULL, CONFIG);
        // Each emote is run alone, after words and from the console; Alice holds the cooldown
        // bypass, so twelve emotes in a row are never blocked.
        EMOTES.forEach((command, emote) -> assertEquals(
                List.of("§c§cAlly§r > " + emote, "§c§cAlly§r > hi there " + emote, "[Server] " + emote),
                run(server, "Alice: /" + command, "Alice: /" + command + " hi there", "/" + command)));
        assertEquals(List.of(), server.plugin.getCommand("kappa").tabComplete(server.getConsoleSender(), "kappa", new String[0]));
    }

    @Test
    void cooldownIsSharedAndRoundedUpToWholeSeconds() throws Exception {
        Server server = start(FULL, CONFIG);
        // Waits for the last 50 ms of a clock second, sends one emote, then waits for the next
        // second to begin, so only a few milliseconds pass; about 950 ms remain and must show as
        // 1s.
        while (System.currentTimeMillis() % 1000 < 950) {
            Thread.sleep(1);
        }
        run(server, "Bob: /shrug");
        while (System.currentTimeMillis() % 1000 >= 950) {
            Thread.sleep(1);
        }
        // A different emote is blocked too, so the cooldown is kept per player across all emote
        // commands.
        assertEquals(List.of("[to Bob] Wait 1s"), run(server, "Bob: /tableflip hi"));
        // After one more second the one-second cooldown has passed, so the emote goes through.
        Thread.sleep(1000);
        assertEquals(List.of("world Bob Bob §7Bob: " + EMOTES.get("unflip")), run(server, "Bob: /unflip"));
    }

    @Test
    void disabledEmotesAnswerWithNotice() throws Exception {
        Server server = start(FULL, CONFIG.replace("enable: true", "enable: false"));
        assertEquals(List.of("[to Bob] Morgan has disabled this command :/", "Morgan has disabled this command :/"),
                run(server, "Bob: /shrug", "/kappa"));
        assertEquals(List.of(), server.plugin.getCommand("shrug").tabComplete(server.getConsoleSender(), "shrug", new String[0]));
    }

    @Test
    void reloadAppliesChangedConfigOnlyForPermittedSender() throws Exception {
        Server server = start(FULL, CONFIG);
        // The file on disk changes, but nothing reloads it until /ucfreload succeeds; Bob lacks
        // the permission, so his chat keeps the old format, while the stub console holds every
        // permission and its reload applies.
        Files.writeString(new File(dir, "plugins/UltraChatFormat/config.yml").toPath(), CONFIG.replace("%world% %player% %player_name% ", "new "));
        assertEquals(List.of("[to Bob] §cYou do not have permission to reload the config.", "world Bob Bob §7Bob: hi"),
                run(server, "Bob: /ucfreload", "Bob: hi"));
        assertEquals(List.of("§aConfig reloaded!", "new §7Bob: hi"), run(server, "/ucfreload", "Bob: hi"));
    }

    @Test
    void updateCheckWarnsAndNotifiesPermittedPlayersOfNewerVersion() throws Exception {
        String checked = CONFIG.replace("update-check: false", "update-check: true");
        latest = "9.9.9";
        Server server = start(FULL, checked);
        // With 9.9.9 served, the console warning must name the running version and the resource
        // page.
        String warning = await(server, "Version 9.9.9 is out");
        assertTrue(warning.contains(server.plugin.getDescription().getVersion()) && warning.contains("https://www.spigotmc.org/resources/57929/"), warning);
        List<String> lines = run(server, "Alice: hi", "Bob: hi");
        // Only Alice gets the notice on joining, so three lines come back: her notice and the two
        // chat lines.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("[to Alice] §eUltraChatFormat 9.9.9 is out"), lines.get(0));

        // When the served version equals the running one, the info line is printed and Alice's
        // chat brings no notice.
        latest = server.plugin.getDescription().getVersion();
        server = start(FULL, checked);
        await(server, "You are running the latest version");
        assertEquals(1, run(server, "Alice: hi").size());

        // A 404 must only log a warning, and the plug-in must stay enabled.
        latest = null;
        server = start(FULL, checked);
        assertTrue(server.plugin.isEnabled());
        await(server, "Could not check for updates: HTTP 404");

        updateRequests.clear();
        start(FULL, CONFIG);
        // With update-check false, no request should arrive within 300 ms.
        Thread.sleep(300);
        assertEquals(List.of(), updateRequests);
    }

    @Test
    void metricsPostsWhetherPlaceholderApiIsEnabled() throws Exception {
        for (String enabled : List.of("true", "false")) {
            Server server = start(FULL.replace("PlaceholderAPI: true", "PlaceholderAPI: " + enabled), CONFIG);
            // Metrics registers itself as a service, which is how the test reaches the instance.
            Metrics metrics = server.getServicesManager().getRegistration(Metrics.class).getProvider();
            metrics.addCustomChart(new Metrics.AdvancedPie("failing", () -> {
                throw new IllegalStateException();
            }));
            metrics.addCustomChart(new Metrics.AdvancedPie("empty", Map::of));
            // Called directly instead of waiting for the timer; send blocks until the local server
            // has replied, and the handler stores posted before replying, so posted is ready here
            // and the failing and empty charts must be absent.
            metrics.submitData();
            assertEquals("{\"pluginName\":\"UltraChatFormat\",\"pluginVersion\":\"" + server.plugin.getDescription().getVersion()
                    + "\",\"customCharts\":[{\"chartId\":\"using_placeholderapi\",\"data\":{\"values\":{\""
                    + (enabled.equals("true") ? "Yes" : "No") + "\":1}}}]}", posted);
        }
    }
}

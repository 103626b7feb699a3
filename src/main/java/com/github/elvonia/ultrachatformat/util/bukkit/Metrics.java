/*
 * Gathers the registered charts, builds one JSON document by joining strings, with names passed
 * through quote, and posts it with a blocking HTTP call. The constructor publishes the instance
 * through the services manager, so callers can look it up and add charts. It also starts the timer
 * whose thread calls submitData, so the charts list is read on that thread and written by whoever
 * calls addCustomChart. submitData can also be called directly, as the test does.
 */
package com.github.elvonia.ultrachatformat.util.bukkit;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats client: posts the plug-in's name, version and custom charts as JSON 5 minutes after the
 * start and then every 30 minutes. The system property "ucf.metrics-url" replaces the address.
 */
public class Metrics {

    private final JavaPlugin plugin;
    private final List<CustomChart> charts = new ArrayList<>();

    public Metrics(JavaPlugin plugin) {
        this.plugin = plugin;
        plugin.getServer().getServicesManager().register(Metrics.class, this, plugin, ServicePriority.Normal);
        // Timer(true) runs on a daemon thread, so it does not keep the JVM alive at shutdown; the
        // delays work out to 1000*60*5 = 300000 ms and 1000*60*30 = 1800000 ms.
        new Timer(true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                submitData();
            }
        }, 1000 * 60 * 5, 1000 * 60 * 30);
    }

    public void addCustomChart(CustomChart chart) {
        charts.add(chart);
    }

    /** Posts the data now. A chart with no data is left out; a post that fails is dropped. */
    public void submitData() {
        // When no chart gives data, the joiner still yields "[]", so customCharts stays a valid
        // JSON array.
        StringJoiner customCharts = new StringJoiner(",", "[", "]");
        for (CustomChart chart : charts) {
            String data = chart.getChartData();
            if (data != null) {
                // The data is inserted unquoted, so getChartData must return a JSON value itself;
                // only the id goes through quote.
                customCharts.add("{\"chartId\":" + quote(chart.chartId) + ",\"data\":" + data + "}");
            }
        }
        String json = "{\"pluginName\":" + quote(plugin.getDescription().getName()) + ",\"pluginVersion\":"
                + quote(plugin.getDescription().getVersion()) + ",\"customCharts\":" + customCharts + "}";
        HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("ucf.metrics-url", "https://bStats.org/submitData/bukkit")))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build();
        try {
            // send blocks until the response arrives, so a direct caller returns only after the
            // post is answered; the response body is discarded and its status is not read.
            HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
        } catch (IOException | InterruptedException ignored) {
            // tried again at the next round
        }
    }

    private static String quote(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: the text a"b comes out as "a\"b" with the outer quotes added.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public abstract static class CustomChart {

        private final String chartId;

        protected CustomChart(String chartId) {
            this.chartId = chartId;
        }

        /** The chart's data as a JSON object, or null to leave the chart out. */
        protected abstract String getChartData();
    }

    public static class AdvancedPie extends CustomChart {

        private final Callable<Map<String, Integer>> callable;

        public AdvancedPie(String chartId, Callable<Map<String, Integer>> callable) {
            super(chartId);
            this.callable = callable;
        }

        @Override
        protected String getChartData() {
            Map<String, Integer> map;
            try {
                map = callable.call();
            } catch (Exception e) {
                return null;
            }
            if (map == null || map.isEmpty()) {
                return null;
            }
            // For example, a map of Yes to 1 gives {"values":{"Yes":1}}; entries follow the map's
            // iteration order.
            StringJoiner values = new StringJoiner(",", "{\"values\":{", "}}");
            map.forEach((key, value) -> values.add(quote(key) + ":" + value));
            return values.toString();
        }
    }
}

/*
 * Stand-in for the campus web service (stubs/campus-ws): the feature flags and the Studi-Mat page.
 */
package de.mimetor.campusws;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class SettingsApi {

    private SettingsApi() {
    }

    @SuppressWarnings("unchecked")
    static void register(CampusServer server) {
        // A feature is active if it is switched on in the data and the app (User-Agent
        // "campusapp__android__<version>") is at least its minVersion. The url of a feature is a
        // path on this server; the answer makes it absolute.
        server.raw("/ca/settings/getFeatureStatus", exchange -> {
            String agent = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent"));
            String version = agent.substring(agent.lastIndexOf("__") + 2);
            Map<String, Object> features = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) CampusServer.data("features.json")).entrySet()) {
                Map<String, Object> data = (Map<String, Object>) e.getValue();
                Map<String, Object> feature = new LinkedHashMap<>();
                feature.put("isActive", Boolean.TRUE.equals(data.get("isActive"))
                        && compare(version, String.valueOf(data.get("minVersion"))) >= 0);
                feature.put("url", CampusServer.base(exchange) + data.get("url"));
                features.put(e.getKey(), feature);
            }
            CampusServer.send(exchange, 200, "application/json", Json.write(features).getBytes(StandardCharsets.UTF_8));
        });
        server.raw("/studimat", exchange -> CampusServer.send(exchange, 200, "text/html; charset=utf-8",
                ("<html><body><h1>Studi-Mat</h1><p>" + ((Map<String, Object>) ((Map<String, Object>) CampusServer.data("features.json"))
                        .get("wahlomat")).get("title") + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    /** Compares dotted versions part by part as numbers; a part that is no number counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(number(x, i), number(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }
}

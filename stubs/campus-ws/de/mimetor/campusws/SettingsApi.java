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
        // The url of a feature is a path on this server; the answer makes it absolute.
        server.raw("/ca/settings/getFeatureStatus", exchange -> {
            Map<String, Object> features = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) CampusServer.data("features.json")).entrySet()) {
                Map<String, Object> feature = new LinkedHashMap<>((Map<String, Object>) e.getValue());
                feature.put("url", CampusServer.base(exchange) + feature.get("url"));
                features.put(e.getKey(), feature);
            }
            CampusServer.send(exchange, 200, "application/json", Json.write(features).getBytes(StandardCharsets.US_ASCII));
        });
        server.raw("/studimat", exchange -> CampusServer.send(exchange, 200, "text/html; charset=utf-8",
                ("<html><body><h1>Studi-Mat</h1><p>" + ((Map<String, Object>) ((Map<String, Object>) CampusServer.data("features.json"))
                        .get("wahlomat")).get("title") + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
    }
}

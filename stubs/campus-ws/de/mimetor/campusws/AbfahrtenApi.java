/*
 * Stand-in for the campus web service (stubs/campus-ws): stations and next departures. Each line of
 * abfahrten.json runs all day, every "every" minutes at the minutes that are "offset" modulo "every";
 * the answer lists the departures of the next "horizon" minutes from now, ordered by time.
 */
package de.mimetor.campusws;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AbfahrtenApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of("Europe/Berlin"));

    private AbfahrtenApi() {
    }

    @SuppressWarnings("unchecked")
    static void register(CampusServer server) {
        server.json("/ca/abfahrten/getAllStations", call -> {
            List<Object> stations = new ArrayList<>();
            for (Object name : (List<Object>) data().get("stations")) {
                stations.add(Map.of("name", name));
            }
            return stations;
        });
        server.json("/ca/abfahrten/getNextDepartures", call -> {
            Map<String, Object> data = data();
            long now = Instant.now().getEpochSecond() / 60;
            long horizon = (Long) data.get("horizon");
            List<Object> departures = new ArrayList<>();
            for (long minute = now; minute < now + horizon; minute++) {
                for (Object o : (List<Object>) data.get("lines")) {
                    Map<String, Object> line = (Map<String, Object>) o;
                    if (Math.floorMod(minute - (Long) line.get("offset"), (Long) line.get("every")) == 0) {
                        Map<String, Object> d = new LinkedHashMap<>();
                        d.put("station", line.get("station"));
                        d.put("richtung", line.get("richtung"));
                        d.put("linie", line.get("linie"));
                        d.put("type", line.get("type"));
                        d.put("abfahrt", TIME.format(Instant.ofEpochSecond(minute * 60)));
                        d.put("countdown", String.valueOf(minute - now));
                        d.put("info", line.get("info"));
                        departures.add(d);
                    }
                }
            }
            return departures;
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data() {
        return (Map<String, Object>) CampusServer.data("abfahrten.json");
    }
}

/*
 * Stand-in for the campus web service (stubs/campus-ws): the course search and the course import
 * of the timetable. Courses are in data/events.json; the dates of a term are day offsets from
 * today ("start", "end"), so the imported dates always fall in the coming weeks; rooms are those of
 * data/rooms.json.
 */
package de.mimetor.campusws;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class EventApi {

    private EventApi() {
    }

    static void register(CampusServer server) {
        // [{"search": term, "range_min": "n", "range_max": "m"}]: the courses whose name holds the
        // term, rows n to m-1 of them.
        server.json("/ca/event/geteventsearch", call -> {
            String term = call.param("search").toLowerCase(Locale.ROOT);
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> course : courses()) {
                if (String.valueOf(course.get("dtxt")).toLowerCase(Locale.ROOT).contains(term)) {
                    found.add(answer(course, true));
                }
            }
            return call.page(found);
        });
        // [{"vid": "id"}]: the course with that id and all its dates, or an empty array.
        server.json("/ca/event/getevent", call -> {
            List<Object> answer = new ArrayList<>();
            for (Map<String, Object> course : courses()) {
                if (String.valueOf(course.get("veranstaltung_ID")).equals(call.param("vid"))) {
                    answer.add(answer(course, false));
                }
            }
            return answer;
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> courses() {
        return (List<Map<String, Object>>) CampusServer.data("events.json");
    }

    /** The room of the room data with that r_ID, named by its building's ktxt and its own name. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> room(long id) {
        for (Map<String, Object> room : (List<Map<String, Object>>) CampusServer.data("rooms.json")) {
            if ((Long) room.get("r_ID") == id) {
                for (Map<String, Object> building : (List<Map<String, Object>>) CampusServer.data("buildings.json")) {
                    if (building.get("g_ID").equals(room.get("g_ID"))) {
                        return Map.of("r_ID", id, "g_ktxt", building.get("ktxt"), "ktxt", room.get("dtxt"));
                    }
                }
            }
        }
        throw new IllegalArgumentException("no room " + id);
    }

    /** One course as the calls send it: the search gives the weekday, the import the dates and rhythm. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> answer(Map<String, Object> course, boolean search) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("veranstaltung_ID", course.get("veranstaltung_ID"));
        v.put("dtxt", course.get("dtxt"));
        List<Object> termine = new ArrayList<>();
        for (Map<String, Object> t : (List<Map<String, Object>>) course.get("termin")) {
            LocalDate begin = LocalDate.now().plusDays((Long) t.get("start"));
            Map<String, Object> termin = new LinkedHashMap<>();
            if (search) {
                termin.put("wochentag", begin.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN));
            } else {
                termin.put("beginDatum", begin.toString());
                termin.put("endeDatum", LocalDate.now().plusDays((Long) t.get("end")).toString());
                termin.put("rhythmus", t.get("rhythmus"));
            }
            termin.put("beginUhrzeit", t.get("beginUhrzeit"));
            termin.put("endeUhrzeit", t.get("endeUhrzeit"));
            termin.put("raum", room((Long) t.get("raum")));
            termine.add(termin);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("veranstaltung", List.of(v));
        answer.put("termin", termine);
        return answer;
    }
}

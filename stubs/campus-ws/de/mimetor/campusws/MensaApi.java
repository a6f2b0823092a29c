/*
 * Stand-in for the campus web service (stubs/campus-ws): the cafeteria's days, meals and ratings.
 * Dates are computed from today: week 1 is this week's Monday to Friday, week 2 the next week.
 * Ratings are kept per meal and device, seeded from mensa_ratings.json; a second post from the
 * same device for the same meal replaces its first.
 */
package de.mimetor.campusws;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MensaApi {

    private static final List<String> DAYS = Arrays.asList("Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag");
    private static final String[] KEYS = {"portion", "optik", "geschmack", "gesamt"};

    /** "meal_id/device_id" -> portion, optik, geschmack, gesamt. */
    private final Map<String, int[]> ratings = new LinkedHashMap<>();

    private MensaApi() {
    }

    @SuppressWarnings("unchecked")
    static void register(CampusServer server) {
        MensaApi api = new MensaApi();
        for (Object o : (List<Object>) CampusServer.data("mensa_ratings.json")) {
            Map<String, Object> r = (Map<String, Object>) o;
            api.rate(String.valueOf(r.get("meal_id")), String.valueOf(r.get("device_id")), r);
        }
        server.json("/ca/mensa/get_allmeals", call -> CampusServer.data("mensa_meals.json"));
        server.json("/ca/mensa/get_alldays", call -> days());
        server.json("/ca/mensa/get_allratings", call -> api.sums(null));
        server.json("/ca/mensa/postrating", call -> {
            api.rate(call.param("meal_id"), call.param("device_id"), call.first());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("message", "gespeichert");
            answer.putAll(api.sums(call.param("meal_id")).get(0));
            answer.put("countVal", answer.remove("count"));
            return List.of(answer);
        });
        server.json("/ca/mensa/getrating", call -> {
            int[] mine = api.get(call.param("meal_id") + "/" + call.param("device_id"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("message", mine == null ? "nicht vorhanden" : "vorhanden");
            if (mine != null) {
                answer.put("Portion", mine[0]);
                answer.put("Optik", mine[1]);
                answer.put("Geschmack", mine[2]);
                answer.put("Gesamt", mine[3]);
            }
            return List.of(answer);
        });
    }

    /** The served days with "dd.MM." dates of this or next week, from dayName and week. */
    @SuppressWarnings("unchecked")
    private static List<Object> days() {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        List<Object> out = new ArrayList<>();
        for (Object o : (List<Object>) CampusServer.data("mensa_days.json")) {
            Map<String, Object> day = new LinkedHashMap<>((Map<String, Object>) o);
            long week = (Long) day.get("week");
            LocalDate date = monday.plusDays(7 * (week - 1) + DAYS.indexOf((String) day.get("dayName")));
            day.put("date", date.format(DateTimeFormatter.ofPattern("dd.MM.")));
            out.add(day);
        }
        return out;
    }

    private synchronized void rate(String meal, String device, Map<String, Object> values) {
        int[] r = new int[4];
        for (int i = 0; i < 4; i++) {
            r[i] = Integer.parseInt(String.valueOf(values.get(KEYS[i])));
        }
        ratings.put(meal + "/" + device, r);
    }

    private synchronized int[] get(String key) {
        return ratings.get(key);
    }

    /** Sums and count per meal (all meals, or only the given one), ordered by meal id. */
    private synchronized List<Map<String, Object>> sums(String onlyMeal) {
        Map<Long, long[]> sums = new TreeMap<>();
        for (Map.Entry<String, int[]> e : ratings.entrySet()) {
            String meal = e.getKey().substring(0, e.getKey().indexOf('/'));
            if (onlyMeal == null || meal.equals(onlyMeal)) {
                long[] s = sums.computeIfAbsent(Long.valueOf(meal), k -> new long[5]);
                for (int i = 0; i < 4; i++) {
                    s[i] += e.getValue()[i];
                }
                s[4]++;
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : sums.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("meal_id", e.getKey());
            row.put("aggPortion", e.getValue()[0]);
            row.put("aggOptik", e.getValue()[1]);
            row.put("aggGeschmack", e.getValue()[2]);
            row.put("aggGesamt", e.getValue()[3]);
            row.put("count", e.getValue()[4]);
            out.add(row);
        }
        return out;
    }
}

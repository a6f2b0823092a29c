/*
 * Stand-in for the campus web service (stubs/campus-ws): the person search and one person's details.
 * data/persons.json holds the institutions, the persons (contacts refer to institutions and secretaries
 * by id) and a row of persons with one last name; each answer is built from these in the service's form.
 */
package de.mimetor.campusws;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PersonApi {

    private PersonApi() {
    }

    static void register(CampusServer server) {
        server.json("/ca/person/getpersonsearch", call -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> p : persons()) {
                String name = ascii(p.get("vorname") + " " + p.get("nachname"));
                boolean all = true;
                for (String word : call.param("search").toLowerCase(Locale.ROOT).split(" ")) {
                    all &= name.contains(word);
                }
                if (all) found.add(p);
            }
            List<Object> page = new ArrayList<>();
            for (Object p : call.page(found)) {
                page.add(answer(map(p)));
            }
            return page;
        });
        server.json("/ca/person/getperson", call -> {
            List<Object> one = new ArrayList<>();
            for (Map<String, Object> p : persons()) {
                if (String.valueOf(p.get("p_ID")).equals(call.param("pid"))) one.add(answer(p));
            }
            return one;
        });
    }

    /** A name as the app sends it (CampusServer.replace), lower-cased. */
    static String ascii(String name) {
        return CampusServer.replace(name).toLowerCase(Locale.ROOT);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    static Map<String, Object> data() {
        return map(CampusServer.data("persons.json"));
    }

    /** The persons of the data, the row of one last name after them (contacts: email and phone of its institution). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> persons() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object p : (List<Object>) data().get("personen")) list.add(map(p));
        Map<String, Object> row = map(data().get("reihe"));
        List<Object> first = (List<Object>) row.get("vornamen");
        for (int i = 0; i < first.size(); i++) {
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("e_ID", row.get("e_ID"));
            k.put("email", ascii(first.get(i) + "." + row.get("nachname")) + "@ub.example");
            k.put("telefon", String.valueOf((Long) row.get("telefon") + i));
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("p_ID", (Long) row.get("p_ID") + i);
            p.put("vorname", first.get(i));
            p.put("nachname", row.get("nachname"));
            p.put("kontakt", List.of(k));
            list.add(p);
        }
        return list;
    }

    static String text(Map<String, Object> m, String key) {
        return m.containsKey(key) ? String.valueOf(m.get(key)) : "";
    }

    /** The person object of the service: personal, R_PEK, einrichtung, kontakt (with sekr) and raum. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> answer(Map<String, Object> p) {
        List<Object> rpek = new ArrayList<>(), institutions = new ArrayList<>(), contacts = new ArrayList<>(), rooms = new ArrayList<>();
        for (Object o : (List<Object>) p.get("kontakt")) {
            Map<String, Object> k = map(o);
            rpek.add(Map.of("e_ID", k.get("e_ID")));
            Map<String, Object> institution = new LinkedHashMap<>(map(map(data().get("einrichtung")).get(String.valueOf(k.get("e_ID")))));
            institution.put("e_ID", k.get("e_ID"));
            institutions.add(institution);
            List<Object> secretaries = new ArrayList<>();
            for (Object id : (List<Object>) k.getOrDefault("sekr", List.of())) {
                for (Map<String, Object> s : persons()) {
                    if (s.get("p_ID").equals(id)) {
                        Map<String, Object> sekr = personal(s);
                        sekr.remove("geschlecht");
                        sekr.put("telefon", text(map(((List<Object>) s.get("kontakt")).get(0)), "telefon"));
                        secretaries.add(sekr);
                    }
                }
            }
            Map<String, Object> contact = new LinkedHashMap<>();
            contact.put("sekr", secretaries);
            for (String key : new String[] {"email", "telefon", "fax", "hyperlink"}) contact.put(key, text(k, key));
            Map<String, Object> room = map(k.get("raum"));
            contact.put("raum", room == null ? null : room.get("r_ID"));
            contacts.add(contact);
            if (room != null) rooms.add(room);
        }
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("personal", List.of(personal(p)));
        person.put("R_PEK", rpek);
        person.put("einrichtung", institutions);
        person.put("kontakt", contacts);
        person.put("raum", rooms);
        return person;
    }

    static Map<String, Object> personal(Map<String, Object> p) {
        Map<String, Object> personal = new LinkedHashMap<>();
        personal.put("p_ID", p.get("p_ID"));
        personal.put("akadgrad", p.containsKey("akadgrad") ? p.get("akadgrad") : "(null)");
        personal.put("vorname", p.get("vorname"));
        personal.put("nachname", p.get("nachname"));
        personal.put("geschlecht", text(p, "geschlecht"));
        return personal;
    }
}

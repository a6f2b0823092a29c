/*
 * Stand-in for the campus web service (stubs/campus-ws): buildings, rooms, room pictures and the
 * zips of all room pictures and of the offline map tiles.
 */
package de.mimetor.campusws;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class RoomApi {

    private static final String PICTURES = "room-pictures";

    private RoomApi() {
    }

    static void register(CampusServer server) {
        server.json("/ca/room/get_gebaeude", call -> CampusServer.data("buildings.json"));
        // The term comes as the app's Functions.replace made it; the data is compared in that form.
        server.json("/ca/room/getroomsearch", call -> {
            String term = call.param("search").toLowerCase(Locale.ROOT);
            String geb = call.param("geb");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> room : rooms()) {
                String ktxt = ktxt(room);
                String text = CampusServer.replace(ktxt + " " + room.get("dtxt") + "#" + room.get("raumart_dtxt")).toLowerCase(Locale.ROOT);
                if ((geb.isEmpty() || geb.equals(ktxt)) && text.contains(term))
                    found.add(room);
            }
            return withLinks(call, call.page(found));
        });
        server.json("/ca/room/getroom", call -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> room : rooms())
                if (String.valueOf(room.get("r_ID")).equals(call.param("rid")))
                    found.add(room);
            return withLinks(call, found);
        });
        for (File picture : pictures())
            server.raw("/" + PICTURES + "/" + picture.getName(), exchange -> CampusServer.send(exchange, 200, "image/png",
                    Files.readAllBytes(picture.toPath())));
        server.raw("/allRoomImages.zip", exchange -> {
            Map<String, Path> entries = new LinkedHashMap<>();
            for (File picture : pictures())
                entries.put(picture.getName(), picture.toPath());
            zip(exchange, entries);
        });
        server.raw("/osmdroid.zip", exchange -> zip(exchange, tiles()));
    }

    /** The rooms with their picture links pointing at this server. */
    private static List<Map<String, Object>> withLinks(CampusServer.Call call, List<Map<String, Object>> rooms) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> room : rooms) {
            Map<String, Object> copy = new LinkedHashMap<>(room);
            for (String link : new String[] {"link1", "link2"})
                if (room.get(link) != null)
                    copy.put(link, call.base + PICTURES + "/" + room.get(link));
            answer.add(copy);
        }
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rooms() {
        return (List<Map<String, Object>>) CampusServer.data("rooms.json");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> buildings() {
        return (List<Map<String, Object>>) CampusServer.data("buildings.json");
    }

    private static String ktxt(Map<String, Object> room) {
        for (Map<String, Object> building : buildings())
            if (building.get("g_ID").equals(room.get("g_ID")))
                return (String) building.get("ktxt");
        return "";
    }

    private static List<File> pictures() {
        File[] files = CampusServer.dataDir().resolve(PICTURES).toFile().listFiles();
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort(null);
        return list;
    }

    /**
     * Tiles as osmdroid 4.3 reads them offline (osmdroid/tiles/Mapnik/z/x/y.png.tile), each the
     * placeholder tile of the data, for zoom 16 to 18 over the box of the buildings' positions.
     */
    private static Map<String, Path> tiles() {
        double north = -90, south = 90, east = -180, west = 180;
        for (Map<String, Object> building : buildings()) {
            for (String point : (building.get("gps") + ";" + building.get("umriss")).split(";")) {
                if (!point.contains(","))
                    continue;
                double lat = Double.parseDouble(point.split(",")[0]), lon = Double.parseDouble(point.split(",")[1]);
                north = Math.max(north, lat);
                south = Math.min(south, lat);
                east = Math.max(east, lon);
                west = Math.min(west, lon);
            }
        }
        Path tile = CampusServer.dataDir().resolve("room-tile.png");
        Map<String, Path> entries = new LinkedHashMap<>();
        for (int z = 16; z <= 18; z++)
            for (int x = tileX(west, z); x <= tileX(east, z); x++)
                for (int y = tileY(north, z); y <= tileY(south, z); y++)
                    entries.put("osmdroid/tiles/Mapnik/" + z + "/" + x + "/" + y + ".png.tile", tile);
        return entries;
    }

    private static int tileX(double lon, int zoom) {
        return (int) Math.floor((lon + 180) / 360 * (1 << zoom));
    }

    private static int tileY(double lat, int zoom) {
        double r = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << zoom));
    }

    /**
     * Sends a zip of the files (entry name to file), each folder as an entry before its files,
     * with Content-Length and the newest file's time (whole seconds) as Last-Modified.
     */
    private static void zip(HttpExchange exchange, Map<String, Path> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long modified = 0;
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            Set<String> folders = new LinkedHashSet<>();
            for (Map.Entry<String, Path> entry : entries.entrySet()) {
                String name = entry.getKey();
                for (int i = name.indexOf('/'); i > 0; i = name.indexOf('/', i + 1))
                    if (folders.add(name.substring(0, i + 1)))
                        zip.putNextEntry(new ZipEntry(name.substring(0, i + 1)));
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(entry.getValue()));
                modified = Math.max(modified, Files.getLastModifiedTime(entry.getValue()).toMillis() / 1000 * 1000);
            }
        }
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
        CampusServer.send(exchange, 200, "application/zip", bytes.toByteArray());
    }
}

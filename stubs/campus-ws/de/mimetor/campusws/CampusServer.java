/*
 * Stand-in for the campus web service "https://campus-ws.example/" that the app calls (stubs/campus-ws).
 * The real service can't be had; this small JDK-only server answers the same calls from the data
 * files in stubs/campus-ws/data, computing each answer from the request and the data.
 * Start: java ... de.mimetor.campusws.CampusServer [port]; tests call CampusServer.start(0).
 */
package de.mimetor.campusws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class CampusServer {

    /** A call as the app sends it: the form field "data" parsed as JSON, and the base URL it came by. */
    public static class Call {
        public final Object data;
        public final String base;

        Call(Object data, String base) {
            this.data = data;
            this.base = base;
        }

        /** The first object of the data array, as the app sends [{...}]. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> first() {
            return (Map<String, Object>) ((List<?>) data).get(0);
        }

        public String param(String key) {
            Object value = first().get(key);
            return value == null ? "" : String.valueOf(value);
        }

        /** The rows range_min to range_max - 1 of the list, as the app pages its searches. */
        public <T> List<T> page(List<T> list) {
            int min = Math.min(Integer.parseInt(param("range_min")), list.size());
            return new ArrayList<>(list.subList(min, Math.max(min, Math.min(Integer.parseInt(param("range_max")), list.size()))));
        }
    }

    /**
     * The service answers under this path, so that the paths the app writes with a leading slash
     * (base + "/osmdroid.zip" gives "//osmdroid.zip") stay paths: a request line starting with "//"
     * would be read as a host name.
     */
    static final String CONTEXT = "/campus-ws";

    private final Map<String, HttpHandler> routes = new HashMap<>();
    private HttpServer server;

    public CampusServer() {
        SettingsApi.register(this);
        RoomApi.register(this);
        AbfahrtenApi.register(this);
        MensaApi.register(this);
        NewsApi.register(this);
        PersonApi.register(this);
        EventApi.register(this);
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) and returns its base URL. */
    public static String start(int port) throws IOException {
        CampusServer campus = new CampusServer();
        campus.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        campus.server.createContext("/", campus::dispatch);
        campus.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "campus-ws");
            t.setDaemon(true);
            return t;
        }));
        campus.server.start();
        return "http://127.0.0.1:" + campus.server.getAddress().getPort() + CONTEXT + "/";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("campus-ws stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Paths are matched without the context, doubled slashes and a trailing slash. */
    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        p = p.startsWith(CONTEXT + "/") ? p.substring(CONTEXT.length()) : p;
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public void raw(String path, HttpHandler handler) {
        routes.put(normalize(path), handler);
    }

    /** A JSON call: the function's answer is sent as the bare JSON body. */
    public void json(String path, Function<Call, Object> answer) {
        raw(path, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Object data = null;
            for (String field : body.split("&")) {
                if (field.startsWith("data=")) {
                    data = Json.parse(URLDecoder.decode(field.substring(5), StandardCharsets.ISO_8859_1));
                }
            }
            send(exchange, 200, "application/json", Json.write(answer.apply(new Call(data, base(exchange)))).getBytes(StandardCharsets.UTF_8));
        });
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            HttpHandler handler = routes.get(normalize(exchange.getRequestURI().getPath()));
            if (handler == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The data folder: stubs/campus-ws/data, or the system property campusws.data. */
    public static Path dataDir() {
        return Paths.get(System.getProperty("campusws.data", "stubs/campus-ws/data"));
    }

    /** Reads a JSON file of the data folder. */
    public static Object data(String file) {
        try {
            return Json.parse(new String(Files.readAllBytes(dataDir().resolve(file)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A text in the form the app's Functions.replace sends: umlauts as _ae.. and __, accented vowels plain. */
    static String replace(String text) {
        String[][] pairs = {{"Ä", "_Ae"}, {"ä", "_ae"}, {"Ö", "_Oe"}, {"ö", "_oe"}, {"Ü", "_Ue"}, {"ü", "_ue"}, {"ß", "__"}};
        String s = text.trim();
        for (String[] pair : pairs)
            s = s.replace(pair[0], pair[1]);
        String accents = "ÁÀÂáàâÉÈÊéèêÍÌÎíìîÓÒÔóòôÚÙÛúùû", plain = "AAAaaaEEEeeeIIIiiiOOOoooUUUuuu";
        for (int i = 0; i < accents.length(); i++)
            s = s.replace(accents.charAt(i), plain.charAt(i));
        return s.trim();
    }

    /** The base URL the app reached this server by, for links in answers. */
    public static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + CONTEXT + "/";
    }
}

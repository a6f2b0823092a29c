/*
 * Part of the stand-in for the campus web service (stubs/campus-ws): the news feed and the article
 * pages it links to. An item of data/news.json is "age" minutes old; its link is the article page on
 * this server ("" without an "article", a missing page when the article is null).
 */
package de.mimetor.campusws;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NewsApi {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private NewsApi() {
    }

    @SuppressWarnings("unchecked")
    static void register(CampusServer server) {
        // The items newer than the "updated" sent, newest first.
        server.json("/ca/news/getlastFeeds", call -> {
            LocalDateTime since = LocalDateTime.parse(call.param("updated"), FORMAT);
            LocalDateTime now = LocalDateTime.now();
            List<Map<String, Object>> feed = new ArrayList<>();
            for (Map<String, Object> item : (List<Map<String, Object>>) CampusServer.data("news.json")) {
                LocalDateTime updated = now.minusMinutes((Long) item.get("age"));
                if (updated.isAfter(since)) {
                    Map<String, Object> news = new LinkedHashMap<>();
                    news.put("title", item.get("title"));
                    news.put("author", item.get("author"));
                    news.put("updated", FORMAT.format(updated));
                    news.put("content", item.get("content"));
                    news.put("link", item.containsKey("article") ? call.base + "news/article?id=" + item.get("id") : "");
                    news.put("ebene1", item.get("ebene1"));
                    feed.add(news);
                }
            }
            feed.sort(Comparator.comparing((Map<String, Object> news) -> (String) news.get("updated")).reversed());
            return feed;
        });
        // The article page: its text sits in div.innerer_Bereich, as on the faculty sites.
        server.raw("/news/article", exchange -> {
            String id = String.valueOf(exchange.getRequestURI().getQuery()).replace("id=", "");
            for (Map<String, Object> item : (List<Map<String, Object>>) CampusServer.data("news.json")) {
                if (String.valueOf(item.get("id")).equals(id) && item.get("article") != null) {
                    CampusServer.send(exchange, 200, "text/html; charset=utf-8", ("<html><head><title>" + item.get("title")
                            + "</title></head><body><div class=\"kopf\"><a href=\"/\">Startseite</a></div><div class=\"innerer_Bereich\">"
                            + item.get("article") + "</div></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            CampusServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        });
    }
}

// Stand-in for the torrent search site (see README, stubs/): a small HTTP server on this machine.
// GET /search?q=<words> answers, as a JSON array, the rows of catalogue.tsv beside this file whose
// name holds every word of the query, case aside. Each row's link is "<site>/?url=" + its magnet.
// Run: java stubs/search-site/SearchSite.java [port]   (default 8089, the app's search_site setting)
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

public class SearchSite {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path catalogue = Paths.get(SearchSite.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("catalogue.tsv");
        List<String> rows = Files.readAllLines(catalogue, StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String raw = exchange.getRequestURI().getRawQuery(), query = "";
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                if (pair.startsWith("q=")) query = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
            String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
            StringBuilder json = new StringBuilder("[");
            for (String row : rows) {
                String[] cells = row.split("\t");
                if (row.startsWith("#") || cells.length < 5 || !matches(cells[0], query)) continue;
                String magnet = "magnet:?xt=urn:btih:" + cells[3] + "&dn=" + cells[0] + "&xl=" + cells[4];
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"name\":").append(quote(cells[0]))
                        .append(",\"age\":").append(quote(cells[1]))
                        .append(",\"size\":").append(quote(cells[2]))
                        .append(",\"link\":").append(quote(site + "/?url=" + magnet)).append('}');
            }
            byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("search site stand-in on http://localhost:" + port);
    }

    static boolean matches(String name, String query) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!lower.contains(word)) return false;
        }
        return true;
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}

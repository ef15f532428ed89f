/*
 * Stand-in for the promo service (third_party_service/app_service.php) that MoreAppsActivity asks
 * for its promo apps; the real one can't be reached from here. It answers the same POST (form
 * fields appkey and device) on this machine with {"status":true,"data":[...]}, one object per row
 * of a tab-separated data file of promo apps (first row: the field names), read anew on each
 * request. An icon or banner given as a path under icons/ becomes a URL of this server, which
 * serves those files too.
 *
 * Start: java stubs/promoserver/PromoServer.java [port, default 8085] [data file, default
 * stubs/promoserver/promo-apps.tsv], then run the app with
 * -Dpromo.service.url=http://127.0.0.1:PORT/third_party_service/app_service.php
 */
package promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on the loopback address only, with one context for promo requests and one for icon
 * files. answer decodes the form body, then rejects a method other than POST with 405 and a
 * missing or empty appkey with 400. Otherwise it builds the JSON by hand, passing each name and
 * value through quote for escaping.
 */
public final class PromoServer {
    public static final String PATH = "/third_party_service/app_service.php";

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> answer(exchange, dataFile));
        server.createContext("/icons/", exchange -> {
            // Only the last element of the request path is kept, so a request can only name a file
            // directly inside the icons folder next to the data file.
            Path file = dataFile.resolveSibling("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path dataFile) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "application/json", error("POST only"));
        } else if (form.getOrDefault("appkey", "").isEmpty()) {
            send(exchange, 400, "application/json", error("appkey missing"));
        } else {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            List<String> rows = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
            String[] names = rows.get(0).split("\t");
            StringBuilder json = new StringBuilder("{\"status\":true,\"data\":[");
            for (int r = 1; r < rows.size(); r++) {
                if (rows.get(r).isBlank()) {
                    continue;
                }
                String[] values = rows.get(r).split("\t", -1);
                json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
                for (int c = 0; c < names.length; c++) {
                    String value = c < values.length ? values[c] : "";
                    if (value.startsWith("icons/")) {
                        value = base + value;
                    }
                    json.append(c == 0 ? "" : ",").append(quote(names[c])).append(':').append(quote(value));
                }
                json.append('}');
            }
            send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] error(String message) {
        return ("{\"status\":false,\"message\":" + quote(message) + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/promoserver/promo-apps.tsv");
        start(port, dataFile);
        System.out.println("Promo server on http://127.0.0.1:" + port + PATH + " serving " + dataFile);
    }
}

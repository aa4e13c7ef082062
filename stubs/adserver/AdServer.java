/*
 * Stand-in for the maker's ad server, which is not part of this project and cannot be reached from
 * here. It answers the app's form POST (get_ads=get_ads) at /ads/get_ads.php with
 * {"VBlockerApp":[{title, target_url, clicks, category, packagename, advertisement_id, iconurl}]}
 * built from a tab-separated data file read on every request, and serves the icon files that
 * iconurl names from the data file's folder. Start: java stubs/adserver/AdServer.java [port] [file]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class AdServer {
    static final String[] KEYS = {"advertisement_id", "title", "category", "packagename", "target_url", "clicks", "iconurl"};
    private final HttpServer server;
    private final File dataFile;

    public AdServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ads/get_ads.php", this::answerAds);
        server.createContext("/", this::serveFile);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answerAds(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean asked = "POST".equals(exchange.getRequestMethod())
                && List.of(URLDecoder.decode(form, StandardCharsets.UTF_8).split("&")).contains("get_ads=get_ads");
        if (!asked) {
            send(exchange, 400, "text/plain", "get_ads=get_ads expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder json = new StringBuilder("{\"VBlockerApp\":[");
        String separator = "";
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", -1);
            if (line.startsWith("#") || fields.length != KEYS.length) {
                continue;
            }
            json.append(separator).append('{');
            for (int i = 0; i < KEYS.length; i++) {
                json.append(i == 0 ? "" : ",").append(quote(KEYS[i])).append(':').append(quote(fields[i]));
            }
            json.append('}');
            separator = ",";
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File root = dataFile.getAbsoluteFile().getParentFile();
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.toPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/adserver/ads.tsv");
        System.out.println("ad server stand-in at " + new AdServer(port, data).baseUrl());
    }
}

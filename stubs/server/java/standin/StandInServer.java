// Stands in for the servers the app reaches: the station's now-playing API, iTunes search, Discogs
// search, the artwork image host and the push backend. One HTTP server on 127.0.0.1 answers them
// all from the data in stubs/server/resources/standin/, which a test can replace.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    public final int port;
    public volatile String nowPlaying = read("nowplaying.json");
    public volatile int nowPlayingStatus = 200;
    public volatile String itunesCatalogue = read("itunes.json");
    public volatile String discogsReleases = read("discogs.json");
    public volatile int searchStatus = 200;
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    public final List<String> pushLog = new CopyOnWriteArrayList<>();
    public volatile int pushStatus = 200;
    private final HttpServer server;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /** Starts a server with the shipped data and sends the app's https URLs to it. */
    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        System.setProperty("standin.port", String.valueOf(standIn.port));
        StandInRouting.install();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public static String artUrl(String rrggbb) {
        return "https://art.demostation.example/art/" + rrggbb + "/100x100bb.png";
    }

    private static String read(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        int code = 404;
        byte[] body = new byte[0];
        try {
            String text = "";
            if (path.equals("/admin.demostation.example/api/nowplaying/demo_station")) {
                code = nowPlayingStatus;
                text = nowPlaying;
            } else if (path.equals("/itunes.apple.com/search") && (code = searchStatus) == 200) {
                boolean artistOnly = "artistTerm".equals(query.get("attribute"));
                JSONArray catalogue = new JSONArray(itunesCatalogue);
                JSONArray results = new JSONArray();
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject item = catalogue.getJSONObject(i);
                    String names = item.optString("artistName") + (artistOnly ? "" : " " + item.optString("trackName"));
                    if (hasWords(names, query.get("term"))) results.put(item);
                }
                text = new JSONObject().put("resultCount", results.length()).put("results", results).toString();
            } else if (path.equals("/api.discogs.com/database/search") && (code = searchStatus) == 200) {
                JSONArray releases = new JSONArray(discogsReleases);
                JSONArray results = new JSONArray();
                for (int i = 0; i < releases.length(); i++) {
                    JSONObject item = releases.getJSONObject(i);
                    String title = item.optString("title");
                    if (hasWords(title.split(" - ")[0], query.get("artist"))
                            && (!query.containsKey("track") || hasWords(String.valueOf(item.optJSONArray("tracks")), query.get("track")))) {
                        results.put(new JSONObject().put("title", title)
                                .put("cover_image", item.optString("cover_image")).put("thumb", item.optString("thumb")));
                    }
                }
                text = new JSONObject().put("results", results).toString();
            } else if (path.startsWith("/art.demostation.example/art/")) {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int rgb = Integer.parseInt(path.split("/")[3], 16);
                for (int p = 0; p < 64 * 64; p++) image.setRGB(p % 64, p / 64, rgb);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                body = png.toByteArray();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                code = 200;
            } else if (path.equals("/push.station.example/v1/devices/android") && (code = pushStatus) == 200) {
                code = push(exchange.getRequestMethod(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            if (code / 100 == 2 && body.length == 0) body = text.getBytes(StandardCharsets.UTF_8);
        } catch (JSONException malformed) {
            code = path.startsWith("/push.") ? 400 : 500;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException noColour) {
            code = 404;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private int push(String method, String body) throws JSONException {
        String token = new JSONObject(body).optString("token");
        if (token.isEmpty()) return 400;
        int code = 200;
        if (method.equals("POST")) {
            code = devices.put(token, body) == null ? 201 : 200;
        } else if (method.equals("DELETE")) {
            devices.remove(token);
        } else {
            return 405;
        }
        pushLog.add(method + " " + token);
        System.out.println("stand-in push backend: " + method + " " + token + ", devices now " + devices.keySet());
        return code;
    }

    /** True when every word of wanted occurs in text, ignoring case. */
    private static boolean hasWords(String text, String wanted) {
        String haystack = text.toLowerCase(Locale.ROOT);
        for (String word : (wanted == null ? "" : wanted).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!haystack.contains(word)) return false;
        }
        return true;
    }
}

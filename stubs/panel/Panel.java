/*
 * Stand-in for an Xtream Codes panel, for the tests and the start (not part of the app): a small
 * HTTP server on 127.0.0.1 that answers player_api.php as Xtream calls it, from the catalogue file
 * beside it. Credentials are checked; categories, streams filtered by category_id, series info
 * and a short EPG (Base64 titles, programmes of an hour from the current half hour) are served.
 */
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Panel {
    private final JSONObject catalogue;
    private final HttpServer server;

    /** Starts the panel on a free port of 127.0.0.1 with the catalogue file beside this one. */
    public Panel() throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/panel/catalogue.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/player_api.php", this::answer);
        server.start();
    }

    /** The address to type into the login's server field. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body;
        try {
            body = reply(query(exchange.getRequestURI().getRawQuery()));
        } catch (JSONException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "Bad request" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private String reply(Map<String, String> q) throws JSONException {
        JSONObject user = null;
        JSONArray users = catalogue.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equals(q.get("username")) && u.getString("password").equals(q.get("password"))) user = u;
        }
        if (user == null) return new JSONObject().put("user_info", new JSONObject().put("auth", 0)).toString();
        String action = q.getOrDefault("action", "");
        if (action.isEmpty()) {
            JSONObject info = new JSONObject(user.toString()).put("auth", 1);
            // The server_info here holds only url, whereas a real Xtream Codes panel also reports
            // fields such as port, server_protocol and timezone, so code that reads those gets
            // nothing from this stub.
            return new JSONObject().put("user_info", info)
                    .put("server_info", new JSONObject().put("url", "127.0.0.1")).toString();
        }
        if (action.equals("get_series_info")) {
            JSONObject info = catalogue.getJSONObject("series_info").optJSONObject(q.getOrDefault("series_id", ""));
            return (info == null ? new JSONObject() : info).toString();
        }
        // get_live_categories, get_vod_streams, get_series...: the type sits between the underscores.
        String[] words = action.split("_");
        if (action.equals("get_series")) words = new String[] {"get", "series", "streams"};
        if (words.length == 3 && catalogue.has(words[1])) {
            JSONObject type = catalogue.getJSONObject(words[1]);
            if (words[2].equals("categories")) return type.getJSONArray("categories").toString();
            if (!words[2].equals("streams")) return "[]";
            JSONArray all = type.getJSONArray("streams"), out = new JSONArray();
            String category = q.get("category_id");
            for (int i = 0; i < all.length(); i++) {
                JSONObject s = all.getJSONObject(i);
                if (category == null || category.equals(s.optString("category_id"))) out.put(s);
            }
            return out.toString();
        }
        if (action.equals("get_short_epg")) {
            JSONArray titles = catalogue.getJSONObject("epg").optJSONArray(q.getOrDefault("stream_id", ""));
            JSONArray listings = new JSONArray();
            int limit = Integer.parseInt(q.getOrDefault("limit", "4"));
            // Times come from the clock, not from a guide as on a real panel: at 10:47 UTC the
            // first programme runs 10:30 to 11:30 and the next 11:30 to 12:30.
            long start = System.currentTimeMillis() / 1000 / 1800 * 1800;
            for (int i = 0; titles != null && i < titles.length() && i < limit; i++, start += 3600) {
                listings.put(new JSONObject()
                        .put("title", Base64.getEncoder().encodeToString(titles.getString(i).getBytes(StandardCharsets.UTF_8)))
                        .put("start_timestamp", String.valueOf(start))
                        .put("stop_timestamp", String.valueOf(start + 3600)));
            }
            return new JSONObject().put("epg_listings", listings).toString();
        }
        return "[]";
    }
}

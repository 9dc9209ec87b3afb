/*
 * Talks to an Xtream Codes style player_api.php endpoint. login() reads the account state.
 * categories() and items() fetch catalogue lists and keep them per instance. episodes() and epg()
 * fetch per-series and per-channel data on every call, and streamUrl() builds playback addresses
 * from the same base, user and password. Every request goes through api() to build the query and
 * get() to read the body as UTF-8 text. items() calls categories() first so it can flag items in
 * adult categories, and m3u8, status, expires and connections hold their defaults until login()
 * succeeds.
 */
package net.lannotia.tv;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cliente minimo de la API Xtream Codes, con cada categoria y lista de items
 * cargada una sola vez.
 */
final class Xtream {
    static final String LIVE = "live";
    static final String VOD = "vod";
    static final String SERIES = "series";
    static final String EPISODE = "episode";
    static final String UA = "HerzSATV/1.5.8";

    /**
     * Used with find() on the lower-cased category name, so a match anywhere in the name counts,
     * e.g. a name containing "XXX" or "+18".
     */
    private static final Pattern ADULT = Pattern.compile("adult|xxx|porn|erotic|\\+\\s?18|18\\s?\\+|\\bsex|playboy|hentai");

    final String base, user, pass;
    /**
     * Stays true unless login() receives a non-empty allowed_output_formats list that lacks
     * "m3u8".
     */
    boolean m3u8 = true;
    /**
     * Display strings filled by login(); connections reads like "1 de 2".
     */
    String status = "", expires = "", connections = "";
    /**
     * Keyed by "type/categoryId", where a null id prints as "null". Each list is stored once and
     * returned as is, so callers share it and must not modify it.
     */
    private final Map<String, List<Item>> items = new ConcurrentHashMap<>();
    private final Map<String, List<Category>> categories = new ConcurrentHashMap<>();

    static final class Category {
        final String id, name;
        Category(String id, String name) { this.id = id; this.name = name; }
        /**
         * Lower-casing with Locale.ROOT keeps matching independent of the device language.
         */
        boolean adult() { return ADULT.matcher(name.toLowerCase(Locale.ROOT)).find(); }
    }

    static final class Item {
        /**
         * Strings come from str(), so absent JSON values become "" rather than null; episodes
         * leave added and rating at 0.
         */
        String type, id, name, icon, ext;
        boolean adult;
        long added;
        double rating;
    }

    static final class Programme {
        String title;
        long start, end;
    }

    static final class AuthException extends Exception {
        AuthException(String m) { super(m); }
    }

    Xtream(String host, String user, String pass) {
        // Normalizing once here means every URL built later starts from the same base.
        this.base = normalize(host); this.user = user; this.pass = pass;
    }

    static String normalize(String host) {
        // A null host becomes empty, so an empty input ends up as just the scheme.
        String h = host == null ? "" : host.trim();
        if (!h.startsWith("http://") && !h.startsWith("https://")) h = "http://" + h;
        while (h.endsWith("/")) h = h.substring(0, h.length()-1);
        return h;
    }

    void login() throws IOException, AuthException {
        JSONObject body;
        // A body that is not a JSON object becomes an IOException; HTTP failures already surface
        // from get().
        try { body = new JSONObject(get(api(null))); }
        catch (JSONException e) { throw new IOException("El servidor no respondi\u00f3 como se esperaba"); }
        JSONObject ui = body.optJSONObject("user_info");
        // auth must be exactly 1, and a missing user_info block counts as bad credentials.
        if (ui == null || ui.optInt("auth", 0) != 1) throw new AuthException("Usuario o contrase\u00f1a incorrectos");
        status = str(ui, "status");
        if ("Expired".equalsIgnoreCase(status)) throw new AuthException("Tu cuenta est\u00e1 vencida");
        // An empty status is accepted, while any value other than Active, e.g. Banned, is reported
        // as suspended.
        if (!status.isEmpty() && !"Active".equalsIgnoreCase(status)) throw new AuthException("Tu cuenta est\u00e1 suspendida");
        String ex = str(ui, "exp_date");
        try {
            // exp_date is read as Unix seconds, hence the * 1000L for Date. A non-numeric value is
            // kept verbatim, and an empty one gets the no-expiry label.
            expires = ex.isEmpty() ? "Sin vencimiento" : new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
                    .format(new Date(Long.parseLong(ex) * 1000L));
        } catch (NumberFormatException e) { expires = ex; }
        connections = str(ui, "active_cons") + " de " + str(ui, "max_connections");
        JSONArray f = ui.optJSONArray("allowed_output_formats");
        // The loop does not stop early; any entry equal to "m3u8" turns the flag back on.
        if (f != null && f.length() > 0) { m3u8 = false; for (int i = 0; i < f.length(); i++) if ("m3u8".equalsIgnoreCase(f.optString(i))) m3u8 = true; }
    }

    List<Category> categories(String type) throws IOException {
        List<Category> cached = categories.get(type);
        // Cached lists, including empty ones, are reused without another request.
        if (cached != null) return cached;
        ArrayList<Category> out = new ArrayList<>();
        // A body that is not a JSON array, e.g. an error object, yields an empty list, which is
        // then cached too.
        JSONArray arr = array(get(api("get_" + type + "_categories")));
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null) out.add(new Category(str(o,"category_id"), str(o,"category_name")));
        }
        categories.put(type, out);
        return out;
    }

    List<Item> items(String type, String categoryId) throws IOException {
        String key = type + "/" + categoryId;
        List<Item> cached = items.get(key);
        if (cached != null) return cached;
        boolean series = SERIES.equals(type);
        // Series use get_series; other types map to get_<type>_streams.
        String url = api(series ? "get_series" : "get_" + type + "_streams");
        // A null categoryId fetches the whole type unfiltered.
        if (categoryId != null) url += "&category_id=" + Uri.encode(categoryId);
        ArrayList<Item> out = new ArrayList<>();
        HashSet<String> adultCategories = new HashSet<>();
        // This may fire the category request first; its result is cached, so later calls skip it.
        for (Category c : categories(type)) if (c.adult()) adultCategories.add(c.id);
        JSONArray arr = array(get(url));
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            Item it = new Item();
            // An item is adult if the server flags it or its category name matches ADULT.
            it.type = type; it.adult = "1".equals(str(o,"is_adult")) || adultCategories.contains(str(o,"category_id"));
            it.id = str(o, series ? "series_id" : "stream_id");
            it.name = str(o, "name");
            it.icon = str(o, series ? "cover" : "stream_icon");
            it.ext = str(o, "container_extension");
            it.added = o.optLong(series ? "last_modified" : "added", 0);
            it.rating = o.optDouble("rating_5based", 0);
            // A missing or non-positive 5-point rating falls back to the 10-point one halved, e.g.
            // 7.4 gives 3.7, with negatives clamped to 0.
            if (!(it.rating > 0)) it.rating = Math.max(0, o.optDouble("rating", 0)) / 2.0;
            // Entries without an id are dropped, since streamUrl() needs one.
            if (!it.id.isEmpty()) out.add(it);
        }
        items.put(key, out);
        return out;
    }

    Map<String, List<Item>> episodes(String seriesId) throws IOException {
        // Numeric seasons sort by value, so "2" comes before "10". Non-numeric keys map to
        // Integer.MAX_VALUE and sort after them, by plain string order.
        TreeMap<String, List<Item>> out = new TreeMap<>((a,b) -> {
            int na = number(a), nb = number(b);
            return na != nb ? Integer.compare(na, nb) : a.compareTo(b);
        });
        try {
            JSONObject root = new JSONObject(get(api("get_series_info") + "&series_id=" + Uri.encode(seriesId)));
            JSONObject map = root.optJSONObject("episodes");
            JSONArray arr = root.optJSONArray("episodes");
            // Servers send episodes either as an object keyed by season or as an array of season
            // arrays; both shapes are read.
            if (map != null) {
                for (Iterator<String> it = map.keys(); it.hasNext();) {
                    String season = it.next(); addEpisodes(out, season, map.optJSONArray(season));
                }
            } else if (arr != null) {
                // Array position becomes the season, so index 0 is season 1.
                for (int i = 0; i < arr.length(); i++) addEpisodes(out, String.valueOf(i + 1), arr.optJSONArray(i));
            }
        } catch (JSONException e) { throw new IOException("El servidor no respondi\u00f3 como se esperaba"); }
        return out;
    }

    private static void addEpisodes(Map<String, List<Item>> out, String season, JSONArray arr) {
        if (arr == null) return;
        ArrayList<Item> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            Item it = new Item(); it.type = EPISODE; it.id = str(o,"id");
            String title = str(o,"title"), num = str(o, "episode_num");
            // Untitled episodes get a label from episode_num, which is just "Episodio " when the
            // number is missing too.
            it.name = title.isEmpty() ? "Episodio " + num : title;
            it.ext = str(o,"container_extension");
            JSONObject info = o.optJSONObject("info");
            it.icon = info == null ? "" : str(info, "movie_image");
            if (!it.id.isEmpty()) list.add(it);
        }
        // Seasons with no usable episodes are left out of the map.
        if (!list.isEmpty()) out.put(season, list);
    }

    List<Programme> epg(String streamId) throws IOException {
        ArrayList<Programme> out = new ArrayList<>();
        try {
            // Asks for at most three listings.
            JSONObject root = new JSONObject(get(api("get_short_epg") + "&stream_id=" + Uri.encode(streamId) + "&limit=3"));
            JSONArray arr = root.optJSONArray("epg_listings");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i); if (o == null) continue;
                Programme p = new Programme();
                // Titles are Base64-decoded; text that fails to decode is kept as received.
                p.title = decode(str(o,"title"));
                p.start = o.optLong("start_timestamp", 0);
                p.end = o.optLong("stop_timestamp", 0);
                out.add(p);
            }
        } catch (JSONException e) { return Collections.emptyList(); }
        return out;
    }

    String streamUrl(Item it, boolean hls) {
        // User and password are URL-encoded as path segments, while the id goes in unchanged.
        String tail = "/" + Uri.encode(user) + "/" + Uri.encode(pass) + "/" + it.id;
        if (LIVE.equals(it.type)) return base + "/live" + tail + (hls ? ".m3u8" : ".ts");
        // An empty extension falls back to mp4, and only EPISODE items use the /series path.
        String ext = it.ext == null || it.ext.isEmpty() ? "mp4" : it.ext;
        String root = EPISODE.equals(it.type) ? "/series" : "/movie";
        return base + root + tail + "." + ext;
    }

    private String api(String action) {
        // action is appended unencoded; every caller passes a fixed name.
        return base + "/player_api.php?username=" + Uri.encode(user) + "&password=" + Uri.encode(pass)
                + (action == null ? "" : "&action=" + action);
    }

    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect timeout is 10 s and the read timeout 40 s.
            c.setConnectTimeout(10000); c.setReadTimeout(40000); c.setRequestProperty("User-Agent", UA);
            int code = c.getResponseCode();
            // Any status other than 200 fails before the body is read.
            if (code != 200) throw new IOException("El servidor respondi\u00f3 con el error " + code);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buf = new byte[16384]; int n;
                while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
                return new String(bo.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally { c.disconnect(); }
    }
    /**
     * A body not starting with "[" yields an empty array, while a malformed array raises
     * IOException.
     */
    private static JSONArray array(String s) throws IOException { s = s.trim(); if (!s.startsWith("[")) return new JSONArray(); try { return new JSONArray(s); } catch (JSONException e) { throw new IOException("El servidor no respondi\u00f3 como se esperaba"); } }
    /**
     * Missing keys and JSON null both give ""; numbers come back as text, e.g. 123 becomes "123".
     */
    private static String str(JSONObject o, String k) { return o.isNull(k) ? "" : o.optString(k, "").trim(); }
    /**
     * Integer.MAX_VALUE is the sort key for non-numeric season names.
     */
    private static int number(String s) { try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return Integer.MAX_VALUE; } }
    /**
     * Invalid Base64 throws IllegalArgumentException, so the raw string is returned.
     */
    private static String decode(String s) { try { return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8).trim(); } catch (IllegalArgumentException e) { return s; } }
}

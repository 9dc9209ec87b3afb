package net.lannotia.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the app keeps between runs (the signed-in account, favourites, the adult PIN and the last
 * played item) and the background work of every screen.
 */
final class Session {
    private Session() {}

    private static final ExecutorService WORK = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface Done<T> { void on(T value); }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sesion", Context.MODE_PRIVATE);
    }

    /** Runs work off the main thread and hands its result, or what it threw, to the main thread. */
    static <T> void run(Callable<T> work, Done<T> ok, Done<Exception> fail) {
        WORK.execute(() -> {
            try {
                T result = work.call();
                MAIN.post(() -> ok.on(result));
            } catch (Exception e) {
                MAIN.post(() -> fail.on(e));
            }
        });
    }

    /** The signed-in account, or null when there is none. */
    static Xtream api(Context context) {
        SharedPreferences p = prefs(context);
        String user = p.getString("usuario", null);
        if (user == null) return null;
        Xtream api = new Xtream(server(context), user, p.getString("clave", ""));
        api.status = p.getString("estado", "");
        api.expires = p.getString("vence", "");
        api.connections = p.getString("conexiones", "");
        api.m3u8 = p.getBoolean("m3u8", true);
        return api;
    }

    static String server(Context context) {
        return prefs(context).getString("servidor", BuildConfig.SERVIDOR);
    }

    static void save(Context context, Xtream api) {
        prefs(context).edit().putString("servidor", api.base).putString("usuario", api.user)
                .putString("clave", api.pass).putString("estado", api.status).putString("vence", api.expires)
                .putString("conexiones", api.connections).putBoolean("m3u8", api.m3u8).apply();
    }

    /** Forgets the account; the server, favourites, PIN and last played item stay. */
    static void logout(Context context) {
        prefs(context).edit().remove("usuario").remove("clave").remove("estado").remove("vence")
                .remove("conexiones").remove("m3u8").apply();
    }

    static Set<String> favorites(Context context) {
        return new HashSet<>(prefs(context).getStringSet("favoritos", Collections.emptySet()));
    }

    static String favoriteKey(Xtream.Item item) {
        return item.type + "/" + item.id;
    }

    /** Adds the key, or removes it when it is saved already; true when it was added. */
    static boolean toggleFavorite(Context context, String key) {
        Set<String> saved = favorites(context);
        boolean added = saved.add(key);
        if (!added) saved.remove(key);
        prefs(context).edit().putStringSet("favoritos", saved).apply();
        return added;
    }

    static boolean hasPin(Context context) {
        return prefs(context).contains("pin");
    }

    static boolean checkPin(Context context, String pin) {
        return pin.equals(prefs(context).getString("pin", null));
    }

    /** Saves the adult section's PIN; null clears it. */
    static void savePin(Context context, String pin) {
        SharedPreferences.Editor edit = prefs(context).edit();
        (pin == null ? edit.remove("pin") : edit.putString("pin", pin)).apply();
    }

    /** Records the item that the player plays, for "Reproducir". */
    static void played(Context context, Xtream.Item item) {
        prefs(context).edit().putString("ultimo_tipo", item.type).putString("ultimo_id", item.id)
                .putString("ultimo_nombre", item.name).putString("ultimo_icono", item.icon)
                .putString("ultimo_ext", item.ext).apply();
    }

    /** The last played item, or null when nothing has played yet. */
    static Xtream.Item last(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains("ultimo_id")) return null;
        Xtream.Item item = new Xtream.Item();
        item.type = p.getString("ultimo_tipo", "");
        item.id = p.getString("ultimo_id", "");
        item.name = p.getString("ultimo_nombre", "");
        item.icon = p.getString("ultimo_icono", "");
        item.ext = p.getString("ultimo_ext", "");
        return item;
    }
}

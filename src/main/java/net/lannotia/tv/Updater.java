/*
 * Checks a JSON manifest for a newer build, offers it in a dialog, downloads the package into the
 * cache directory, verifies it and hands it to the system installer. check starts fetch through
 * Session.run. When the manifest's versionCode is greater than BuildConfig.VERSION_CODE, offer
 * shows a dialog whose positive button calls download. download streams the file while hashing it,
 * and install then opens it through a FileProvider URI. Both requests go through open, and the
 * static checked flag is shared by every call in the process.
 */
package net.lannotia.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

final class Updater {
    private Updater() {}

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Set by the first automatic check and never reset, so later automatic calls return at once;
     * manual checks ignore it.
     */
    private static boolean checked;

    /** Busca actualización. Con manual=true avisa también si no hay versión nueva o si falla. */
    static void check(Activity activity, boolean manual) {
        if (!manual) {
            if (checked) return;
            checked = true;
        } else {
            Toast.makeText(activity, "Buscando actualizaciones…", Toast.LENGTH_SHORT).show();
        }
        Session.run(Updater::fetch, info -> {
            // The result can arrive after the activity has gone, and a dialog on a finishing or
            // destroyed activity cannot be shown, so the callback returns early.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            // Only a strictly greater code counts as new; an equal or lower code produces the
            // "already latest" notice only when manual is true.
            if (info.code > BuildConfig.VERSION_CODE) offer(activity, info);
            else if (manual) notice(activity, "Ya tienes la versión más reciente (" + BuildConfig.VERSION_NAME + ").");
        }, error -> {
            // Failures of automatic checks stay silent; only manual checks report them.
            if (manual && !activity.isFinishing() && !activity.isDestroyed())
                notice(activity, "No se pudo buscar actualizaciones.\nRevisa tu conexión a Internet e inténtalo de nuevo.");
        });
    }

    private static Info fetch() throws Exception {
        HttpURLConnection con = open(BuildConfig.ACTUALIZACION);
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Collects the whole response body in memory before parsing.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            Info info = new Info();
            // versionCode and url are required, and getInt or getString throw when they are
            // absent, which sends the check to the error callback. name and sha256 fall back to
            // empty strings, and the hash is lowercased to match the lowercase hex built in
            // download.
            info.code = json.getInt("versionCode");
            info.name = json.optString("versionName", "");
            info.url = json.getString("url");
            info.sha256 = json.optString("sha256", "").toLowerCase(Locale.ROOT);
            return info;
        } finally {
            con.disconnect();
        }
    }

    /**
     * Reading the response code sends the request. Any status other than 200 becomes an
     * IOException, and the connection is disconnected before rethrowing, so callers receive only
     * connections that answered 200.
     */
    private static HttpURLConnection open(String address) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        con.setUseCaches(false);
        con.setRequestProperty("User-Agent", Xtream.UA);
        try {
            if (con.getResponseCode() != 200)
                throw new IOException("El servidor respondió con el error " + con.getResponseCode());
        } catch (IOException e) {
            con.disconnect();
            throw e;
        }
        return con;
    }

    private static void notice(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle("Actualización")
                .setMessage(message)
                .setPositiveButton("Cerrar", null)
                .show();
    }

    private static void offer(Activity activity, Info info) {
        new AlertDialog.Builder(activity)
                .setTitle("Hay una versión nueva")
                .setMessage("Versión " + info.name + " disponible (tienes la " + BuildConfig.VERSION_NAME + ").\n\nSe descarga y Android te pedirá confirmar la instalación. No pierdes tu sesión ni tus favoritos.")
                .setPositiveButton("Actualizar", (dialog, which) -> download(activity, info))
                .setNegativeButton("Después", null)
                .show();
    }

    private static void download(Activity activity, Info info) {
        // Not cancelable, so it stays up for the whole download; both result callbacks dismiss it.
        AlertDialog progress = new AlertDialog.Builder(activity)
                .setTitle("Actualización")
                .setMessage("Descargando…")
                .setCancelable(false)
                .show();
        File dir = new File(activity.getCacheDir(), "actualizacion");
        File apk = new File(dir, "LannoTia-TV.apk");
        Session.run(() -> {
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("Sin espacio para la descarga");
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            HttpURLConnection con = open(info.url);
            try (InputStream in = con.getInputStream();
                 OutputStream out = new FileOutputStream(apk)) {
                // getContentLength gives -1 when the length is unknown, which makes every percent
                // -1.
                long total = con.getContentLength();
                byte[] buf = new byte[65536];
                long done = 0;
                int lastPercent = -1;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sha.update(buf, 0, n);
                    done += n;
                    // Example: total 10 000 000 and done 2 560 000 give 25. A message is posted
                    // only when the value changes, and it goes through MAIN because the dialog
                    // belongs to the main looper.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        MAIN.post(() -> progress.setMessage("Descargando… " + percent + " %"));
                    }
                }
            } finally {
                con.disconnect();
            }
            StringBuilder digest = new StringBuilder();
            for (byte b : sha.digest()) digest.append(String.format(Locale.ROOT, "%02x", b));
            // With no sha256 in the manifest the hash check is skipped; otherwise any mismatch
            // fails the download.
            if (!info.sha256.isEmpty() && !info.sha256.contentEquals(digest))
                throw new IOException("La descarga llegó incompleta");
            // Parsing the file as a package archive rejects anything that is not a package or
            // whose package name differs from this app's.
            PackageInfo archive = activity.getPackageManager()
                    .getPackageArchiveInfo(apk.getPath(), 0);
            if (archive == null || !activity.getPackageName().equals(archive.packageName))
                throw new IOException("El archivo descargado no es la app");
            return apk;
        }, downloaded -> {
            // The dialog is dismissed whenever the activity still exists, but install also
            // requires that it is not finishing.
            if (!activity.isDestroyed()) progress.dismiss();
            if (!activity.isFinishing() && !activity.isDestroyed())
                install(activity, downloaded);
        }, error -> {
            if (!activity.isDestroyed()) progress.dismiss();
            if (!activity.isFinishing() && !activity.isDestroyed())
                notice(activity, "No se pudo descargar la actualización.\nRevisa tu conexión e inténtalo de nuevo.");
        });
    }

    private static void install(Activity activity, File apk) {
        // The authority is the package name plus ".archivos", and the read-permission flag lets
        // the installer open the cached file through that URI.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".archivos", apk);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException none) {
            // Reached when no activity on the device handles the install intent.
            notice(activity, "Este equipo no permite instalar la actualización desde la app.\nDescárgala desde el enlace de Ondaluz.");
        }
    }

    /**
     * Holds the parsed manifest from fetch. code is compared with the installed version, and
     * sha256 is empty when the manifest omits it.
     */
    private static final class Info {
        int code;
        String name;
        String url;
        String sha256;
    }
}

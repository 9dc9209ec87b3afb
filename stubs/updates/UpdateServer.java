/*
 * Stand-in for the update server, for the tests (not part of the app): a small HTTP server on
 * 127.0.0.1 that answers any *.json path with the JSON that Updater reads (versionCode,
 * versionName, the package's url, and its sha256 computed from the file as it is at that moment)
 * and serves the package file itself. Tests point the app's https address at it.
 */
package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateServer {
    private final HttpServer server;
    private final int versionCode;
    private final String versionName;
    private final File file;

    /** Starts offering the file as the given version on a free port of 127.0.0.1. */
    public UpdateServer(int versionCode, String versionName, File file) throws IOException {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.file = file;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (path.endsWith(".json")) {
                StringBuilder sha = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) sha.append(String.format("%02x", b));
                body = new JSONObject().put("versionCode", versionCode).put("versionName", versionName)
                        .put("url", "http://127.0.0.1:" + port() + "/" + file.getName())
                        .put("sha256", sha.toString()).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/" + file.getName())) {
                body = bytes;
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }
}

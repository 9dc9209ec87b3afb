/*
 * Robolectric tests of the footer's update check. A local UpdateServer offers a copy of the built
 * package under a chosen version code. The static block in Tests sends the app's https requests to
 * that server through the updates.port property. A newer code leads to a download, compared byte
 * for byte, and an install intent, while an equal code gives a notice. A package altered after its
 * hash was published, a file that is not the app's package, and leaving the screen during the
 * download must each end with no install and no crash.
 */
package net.lannotia.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import updates.UpdateServer;

/** The manual update check, download, verification and install. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class UpdaterTest {
    /**
     * The file the current server offers. The last test rewrites or appends to it after calling
     * offer, to change what gets downloaded.
     */
    private File apk;

    /** Offers the build's own package (its package name is the app's) as the given version. */
    private UpdateServer offer(int versionCode) throws Exception {
        // A new temporary folder each time, so rounds and tests never share the offered file.
        apk = new File(Files.createTempDirectory("actualizacion").toFile(), "LannoTia-TV.apk");
        Files.copy(new File("target/app.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        UpdateServer server = new UpdateServer(versionCode, "1.6.0", apk);
        // The https handler in Tests reads this property on every connection, so requests go to
        // the most recently started server.
        System.setProperty("updates.port", String.valueOf(server.port()));
        return server;
    }

    /** Presses the footer's "Actualizar" and waits for the dialog with the given title. */
    private static AlertDialog check(MainActivity main, String title) {
        // The dialog appears only after background work finishes, so it is awaited by title. A
        // dialog with a different title left from an earlier round does not satisfy the wait.
        main.findViewById(R.id.pie_actualizar).performClick();
        Tests.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ActivityController<MainActivity> open() throws Exception {
        Tests.signIn(RuntimeEnvironment.getApplication(), Tests.server(), "demo");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        // Code 22 is offered as newer than the installed app; the last test shows that 21 gets the
        // up-to-date notice instead.
        UpdateServer server = offer(22);
        MainActivity main = open().get();
        check(main, "Hay una versi\u00f3n nueva").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tests.await(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package is passed to the installer as a content address under the cache folder
        // actualizacion, with read permission granted, rather than as a file path.
        assertEquals("content://net.citynet.tv.archivos/actualizacion/LannoTia-TV.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The copy in the app's cache must match the built package exactly.
        assertArrayEquals(Files.readAllBytes(new File("target/app.ap_").toPath()),
                Files.readAllBytes(new File(main.getCacheDir(), "actualizacion/LannoTia-TV.apk").toPath()));
        server.stop();
    }

    @Test public void leavingDuringTheDownloadDoesNotCrash() throws Exception {
        UpdateServer server = offer(22);
        ActivityController<MainActivity> screen = open();
        AlertDialog offered = check(screen.get(), "Hay una versi\u00f3n nueva");
        // The download goes to a server, on the same port, that answers only once the screen is gone.
        server.stop();
        // A bare socket takes over the stopped server's port with a backlog of one. The download
        // can connect but gets no reply until the test writes one.
        try (ServerSocket held = new ServerSocket(Integer.getInteger("updates.port"), 1, InetAddress.getLoopbackAddress())) {
            offered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Tests.await(() -> !offered.isShowing());
            try (Socket download = held.accept()) {
                // The screen is paused, stopped and destroyed while the request is still held
                // open.
                screen.pause().stop().destroy();
                // Android removes a destroyed activity's windows, the download's dialog among them.
                WindowManagerGlobal.getInstance().removeView(
                        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), true);
                // Only now does the download receive a 404 with an empty body, so its failure
                // arrives after the activity is gone.
                download.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
            }
        }
        // Keeps idling the main looper for a second, so any late callback from the failed download
        // runs inside the test and a crash in it would fail the test.
        long end = System.currentTimeMillis() + 1000;
        Tests.await(() -> System.currentTimeMillis() > end);
    }

    @Test public void sameVersionAndChangedDownloadSaySo() throws Exception {
        UpdateServer server = offer(21);
        MainActivity main = open().get();
        // Version code 21 is not newer, so the check gives a notice naming the installed version
        // instead of an offer.
        AlertDialog notice = check(main, "Actualizaci\u00f3n");
        assertEquals("Ya tienes la versi\u00f3n m\u00e1s reciente (1.5.8).", Shadows.shadowOf(notice).getMessage().toString());
        server.stop();

        // The package changes on the server after its sha256 was published; then a file whose
        // sha256 matches but that is no package of the app.
        for (boolean changed : new boolean[] {true, false}) {
            // Each round starts a new server with a fresh temporary copy, so the previous round's
            // change to the file is gone.
            server = offer(22);
            // The file is replaced before the check, so the published hash matches this text file,
            // which is still not a package of the app.
            if (!changed) Files.write(apk.toPath(), "otro archivo".getBytes("UTF-8"));
            AlertDialog offered = check(main, "Hay una versi\u00f3n nueva");
            // One byte is appended after the offer, so the downloaded bytes no longer match the
            // published sha256.
            if (changed) Files.write(apk.toPath(), new byte[] {0}, StandardOpenOption.APPEND);
            offered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Both cases must end with the same download-failure message and no install intent.
            Tests.await(() -> Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .startsWith("No se pudo descargar la actualizaci\u00f3n."));
            assertNull(Shadows.shadowOf(main).getNextStartedActivity());
            server.stop();
        }
    }
}
